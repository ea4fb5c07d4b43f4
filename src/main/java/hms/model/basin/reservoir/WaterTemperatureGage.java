package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;

import hms.model.basin.BasinElement4;
import hms.model.basin.ObservedGage;
import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

/**
 * The water temperature gage of a reservoir sediment method ({@link ReservoirTemperature}): the
 * temperature it recorded over the run, in the basin's units. It has no residual or cumulative series.
 */
class WaterTemperatureGage extends ObservedGage {
	private TimeSeriesRecord observed;

	WaterTemperatureGage(BasinElement4 owner) {
		super(owner);
	}

	@Override
	public GageType getGageType() {
		return GageType.TEMPERATURE_GAGE;
	}

	@Override
	public TimeSeriesRecord getObservedSeries() {
		if (observed == null) {
			MeasuredValue units = new MeasuredValue("DEG C", "DEG F", MeasuredValue.conversionFactor(130, 230));
			observed = new TimeSeriesRecord(DssDataType.INST_VAL, 2, units);
			observed.setSeriesKind(SeriesKind.AIR_TEMPERATURE);
		}
		return observed;
	}

	@Override
	public TimeSeriesRecord getResidualSeries() {
		throw new UnsupportedOperationException();
	}

	@Override
	public TimeSeriesRecord getCumulativeSeries() {
		throw new UnsupportedOperationException();
	}
}
