package hms.model.data;

import hec.heclib.dss.DssDataType;

/** A series of period-average values of a model's output. */
public class AveragedSeries extends TimeSeriesRecord
{
	public AveragedSeries( DssDataType dataType, int unitSystem, MeasuredValue units )
	{
		super( dataType, unitSystem, units );
	}
}
