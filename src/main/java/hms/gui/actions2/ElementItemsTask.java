package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

/**
 * Refreshes the Parameters items that work on the elements of the current basin: the element
 * editor, the element inventory and the parameter export need a current basin; the parameter
 * import also writable project files.
 */
class ElementItemsTask implements Runnable {
	final MainFrame mainFrame;

	ElementItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean basin = mainFrame.getProjectOrNull() != null && ModelRegistry.getBasinProxy() != null;
		mainFrame.areaEditorItem.setEnabled(basin);
		mainFrame.inventoryItem.setEnabled(basin);
		mainFrame.parametersItem1.setEnabled(basin);
		mainFrame.parametersItem2.setEnabled(basin && ErrorProcessor.canProjectFilesBeSaved());
	}
}
