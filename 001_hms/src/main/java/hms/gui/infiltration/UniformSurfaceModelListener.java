/*
 * Relays UniformModel change events to UniformSurfacePanel by calling the matching refresh method,
 * which re-reads the value from the model rather than using the passed argument.
 */
package hms.gui.infiltration;

import hms.ParamRange;
import hms.model.basin.surface.UniformModel;
import hms.model.basin.surface.UniformModelListener;

class UniformSurfaceModelListener extends UniformModelListener {

	final UniformSurfacePanel panel;

	UniformSurfaceModelListener(UniformSurfacePanel panel, UniformModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onSurfaceChanged(ParamRange surface) {
		this.panel.refreshSurface();
	}

	@Override
	public void onMaxSurfaceChanged(String maxSurface) {
		this.panel.refreshMaxSurface();
	}
}
