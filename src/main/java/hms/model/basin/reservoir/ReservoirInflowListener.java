package hms.model.basin.reservoir;

import hms.ParamRange;

/**
 * Hears of the settings of a {@link ReservoirInflow} method changed; the callbacks do nothing
 * until a subclass overrides them. Constructing one registers it with the method.
 */
public class ReservoirInflowListener extends SedimentListener {

	public ReservoirInflowListener(ReservoirInflow method) {
		super(method);
	}

	public void capacityElevationChanged(ParamRange newValue) {
	}

	public void annualInflowVolumeChanged(ParamRange newValue) {
	}

	public void constantAChanged(ParamRange newValue) {
	}

	public void constantBChanged(ParamRange newValue) {
	}
}
