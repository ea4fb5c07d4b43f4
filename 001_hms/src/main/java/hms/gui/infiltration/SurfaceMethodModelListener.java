/*
 * Relays SurfaceMethodModel change events to SurfaceMethodPanel, calling the refresh method for
 * the changed value. Each refresh reads the value back from the model, so the event argument is
 * not used.
 */
package hms.gui.infiltration;

import hms.ParamRange;
import hms.model.basin.surface.MethodModelListener;
import hms.model.basin.surface.SurfaceInitialMethod;
import hms.model.basin.surface.SurfaceMethodModel;

class SurfaceMethodModelListener extends MethodModelListener {

	final SurfaceMethodPanel panel;

	SurfaceMethodModelListener(SurfaceMethodPanel panel, SurfaceMethodModel model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onMethodChanged(SurfaceInitialMethod method) {
		// Only the chooser selection is updated here; the re-layout of rows comes from the
		// chooser's own action listener.
		this.panel.refreshMethod();
	}

	@Override
	public void onSurfaceChanged(ParamRange surface) {
		this.panel.refreshSurface();
	}

	@Override
	public void onDepthChanged(ParamRange depth) {
		this.panel.refreshDepth();
	}

	@Override
	public void onMaxSurfaceChanged(ParamRange maxSurface) {
		this.panel.refreshMaxSurface();
	}
}
