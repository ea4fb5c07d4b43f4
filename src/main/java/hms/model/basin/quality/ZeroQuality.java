/*
 * Gives a reservoir the quality method with no constituents, so its block holds only the "Water
 * Quality: Zero" record that ReservoirQuality writes.
 */
package hms.model.basin.quality;

import hms.model.basin.Reservoir;

/** No water quality constituents in the reservoir. */
public class ZeroQuality extends ReservoirQuality {

	public ZeroQuality(Reservoir reservoir) {
		super(reservoir);
	}

	/**
	 * The copy takes the source's period index and belongs to the reservoir given.
	 */
	public ZeroQuality(ZeroQuality source, Reservoir reservoir) {
		super(reservoir);
		setPeriodIndex(source.getPeriodIndex());
	}

	@Override
	public QualityMethod getMethod() {
		return QualityMethod.ZERO;
	}
}
