package hms.model.data;

import hec.heclib.dss.DssDataType;

/** A series of instantaneous values (state at each time) of a model's output. */
public class InstantSeries extends TimeSeriesRecord
{
	public InstantSeries( DssDataType dataType, int unitSystem, MeasuredValue units )
	{
		super( dataType, unitSystem, units );
	}
}
