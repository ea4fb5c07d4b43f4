package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.GridHybridSnowController;

/**
 * Keeps a GridHybridSnowPanel in step with its component: each change reloads the panel's rows,
 * except while the editor's own save writes them.
 */
class GridHybridSnowPanelController extends GridHybridSnowController {

	private final GridHybridSnowPanel panel;

	GridHybridSnowPanelController(GridHybridSnowPanel panel, GridHybridSnowController owner) {
		super(owner);
		this.panel = panel;
	}

	@Override
	public void parameterChanged() {
		if (!(panel instanceof GridHybridSnowEditor editor && editor.isSaving())) {
			panel.loadValues();
		}
	}
}
