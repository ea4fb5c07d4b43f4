/*
 * Relays SurfaceMethodModel change events to SurfaceInfiltrationPanel: each event calls the matching
 * refresh method, which re-reads the model itself, so the passed values are ignored.
 */
package hms.gui.infiltration;

import hms.ParamRange;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.MethodModelListener;

class SurfaceInfiltrationModelListener extends MethodModelListener {

	final SurfaceInfiltrationPanel panel;

	SurfaceInfiltrationModelListener(SurfaceInfiltrationPanel panel, SurfaceMethodModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onSurfaceChanged(ParamRange surface) {
		this.panel.refreshSurface();
	}

	@Override
	public void onMaxSurfaceChanged(ParamRange maxSurface) {
		this.panel.refreshMaxSurface();
	}

	@Override
	public void onMethodChanged() {
		// A method change rebuilds the whole chooser list and reselects the item from the model's
		// limit type.
		this.panel.refreshMethods();
	}
}
