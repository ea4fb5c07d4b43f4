package hms.gui.actions2;

/**
 * Disables the Parameters items of the element editor, the inventory and the parameter export and
 * import.
 */
class DisableParameterItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableParameterItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.areaEditorItem.setEnabled(false);
		mainFrame.inventoryItem.setEnabled(false);
		mainFrame.parametersItem1.setEnabled(false);
		mainFrame.parametersItem2.setEnabled(false);
	}
}
