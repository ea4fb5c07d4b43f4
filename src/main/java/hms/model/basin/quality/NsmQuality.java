package hms.model.basin.quality;

import hms.model.basin.Reservoir;

/** The NSM (nutrient simulation module) water quality method of a reservoir. */
public class NsmQuality extends ReservoirQuality {

	public NsmQuality(Reservoir reservoir) {
		super(reservoir);
	}

	public NsmQuality(NsmQuality source, Reservoir reservoir) {
		super(reservoir);
		setPeriodIndex(source.getPeriodIndex());
	}

	@Override
	public QualityMethod getMethod() {
		return QualityMethod.NSM;
	}
}
