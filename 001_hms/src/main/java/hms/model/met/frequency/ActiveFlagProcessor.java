/*
 * A GridAdjuster that returns every raster unchanged and starts enabled. disable() switches it off
 * for good, and the flag is atomic so other threads see the change.
 */
package hms.model.met.frequency;

import hms.grid.FloatRaster;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActiveFlagProcessor implements GridAdjuster {

	private final AtomicBoolean active = new AtomicBoolean(true);

	@Override
	public FloatRaster	adjust(FloatRaster r) {
		return r;
	}

	@Override
	public boolean	isEnabled() {
		return active.get();
	}

	@Override
	public void disable() {
		active.set(false);
	}

}
