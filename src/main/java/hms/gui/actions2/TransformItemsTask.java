package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.Arrays;
import java.util.List;

/**
 * Refreshes Parameters > Transform: an item is enabled when a subbasin of the current basin uses
 * that transform method (the selected subbasins, or all of them without a selection); the change
 * item is enabled with project files that can be saved. The method items stay off without an open
 * map.
 */
class TransformItemsTask implements Runnable {
	final MainFrame mainFrame;

	TransformItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.transformMenu.setEnabled(false);
		mainFrame.clarkItem.setEnabled(false);
		mainFrame.waveItem.setEnabled(false);
		mainFrame.modClarkItem.setEnabled(false);
		mainFrame.snyderItem.setEnabled(false);
		mainFrame.scsTransformItem.setEnabled(false);
		mainFrame.sGraphItem.setEnabled(false);
		mainFrame.tabularItem.setEnabled(false);
		mainFrame.changeSubbasinTransformItem.setEnabled(false);
		if (mainFrame.getProjectOrNull() == null || ModelRegistry.getBasinProxy() == null || !MainFrameSupport.isMapOpen()) {
			return;
		}
		List<String> selected = Arrays.asList(ModelRegistry.getSelectedNames());
		BasinModel proxy = ModelRegistry.getBasinProxy();
		try {
			Basin basin = proxy.getModel();
			List<BasinElement4> subbasins = selected.isEmpty() ? basin.getElements(ElementType.SUBBASIN)
					: basin.getSelectedElements(selected, ElementType.SUBBASIN);
			for (BasinElement4 element : subbasins) {
				if (element instanceof Subbasin2 subbasin && subbasin.getTransformMethod() != null) {
					enable(subbasin.getTransformMethod());
				}
			}
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				mainFrame.transformMenu.setEnabled(true);
				mainFrame.changeSubbasinTransformItem.setEnabled(true);
			}
		} finally {
			proxy.release();
		}
	}

	private void enable(TransformMethod method) {
		switch (method) {
			case CLARK -> mainFrame.clarkItem.setEnabled(true);
			case KINEMATIC_WAVE -> mainFrame.waveItem.setEnabled(true);
			case MOD_CLARK -> mainFrame.modClarkItem.setEnabled(true);
			case SNYDER -> mainFrame.snyderItem.setEnabled(true);
			case SCS_TRANSFORM -> mainFrame.scsTransformItem.setEnabled(true);
			case S_GRAPH_TRANSFORM -> mainFrame.sGraphItem.setEnabled(true);
			case TABULAR_TRANSFORM -> mainFrame.tabularItem.setEnabled(true);
			default -> {
				return;
			}
		}
		mainFrame.transformMenu.setEnabled(true);
	}
}
