/*
 * Relays UniformModel change events to SurfaceChooserInfiltrationPanel. Each event
 * calls the matching refresh method, which reads the value back from the model, so the passed
 * arguments go unused.
 */
package hms.gui.infiltration;

import hms.ParamRange;
import hms.model.basin.surface.UniformModel;
import hms.model.basin.surface.UniformModelListener;

class SurfaceChooserModelListener extends UniformModelListener {

	final SurfaceChooserInfiltrationPanel panel;

	SurfaceChooserModelListener(SurfaceChooserInfiltrationPanel panel, UniformModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onSurfaceChanged(ParamRange surface) {
		this.panel.refreshSurface();
	}

	@Override
	public void onMaxSurfaceChanged(String maxSurface) {
		// The maximum surface arrives as a grid name String, but the refresh re-reads it from the
		// model.
		this.panel.refreshMaxSurface();
	}

	@Override
	public void onMethodChanged() {
		this.panel.refreshMethods();
	}
}
