package hms.model.data;

import hec.heclib.dss.DssDataType;

/**
 * A time series of an observed gage whose values are totals or averages over each interval (a
 * sediment load in tonnes per period), kept as a {@link TimeSeriesRecord} of that data type.
 */
public class AveragedSeries extends TimeSeriesRecord {

	public AveragedSeries(DssDataType dataType, int unitSystem, MeasuredValue units) {
		super(dataType, unitSystem, units);
	}
}
