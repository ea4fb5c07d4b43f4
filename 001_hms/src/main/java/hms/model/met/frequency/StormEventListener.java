/*
 * Gives PrecipHandlerBase a storm listener, built on a parent handler, whose add, remove, move,
 * change, resize, rotate, value and selection callbacks all do nothing.
 */
package hms.model.met.frequency;

import hms.ParamRange;

/**
 * No-op implementations of the storm handler callbacks.
 */
public class StormEventListener extends PrecipHandlerBase {

	
	public StormEventListener(BasePrecipMethod parent) {
		super(parent);
	}

	public void onStormAdded(ParamRange s) {
		// no-op
	}

	public void onStormRemoved(ParamRange s) {
		// no-op
	}

	public void onStormMoved(ParamRange s) {
		// no-op
	}

	public void onStormChanged(ParamRange s) {
		// no-op
	}

	public void onStormResized(ParamRange r) {
		// no-op
	}

	public void onStormRotated(ParamRange r) {
		// no-op
	}

	public void onStormValue(double x, String v) {
		// no-op
	}

	public void onStormSelected(ParamRange s) {
		// no-op
	}
}
