package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

/**
 * Refreshes the Change Method items of the Parameters menu: they change the methods of the
 * current basin's subbasins and reaches, so they need a current basin and writable project files.
 */
class ComponentItemsTask implements Runnable {
	final MainFrame mainFrame;

	ComponentItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean enable = mainFrame.getProjectOrNull() != null && ModelRegistry.getBasinProxy() != null
				&& ErrorProcessor.canProjectFilesBeSaved();
		mainFrame.changeSubbasinDiscretizationItem.setEnabled(enable);
		mainFrame.changeSubbasinCanopyItem.setEnabled(enable);
		mainFrame.changeSubbasinSurfaceItem.setEnabled(enable);
		mainFrame.changeSubbasinLossItem.setEnabled(enable);
		mainFrame.changeSubbasinTransformItem.setEnabled(enable);
		mainFrame.changeSubbasinBaseflowItem.setEnabled(enable);
		mainFrame.changeSubbasinErosionItem.setEnabled(enable);
		mainFrame.changeReachRouteItem.setEnabled(enable);
		mainFrame.changeReachLossItem.setEnabled(enable);
		mainFrame.changeReachSedimentItem.setEnabled(enable);
	}
}
