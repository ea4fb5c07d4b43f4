package hms.gui.actions2;

/**
 * Disables the Parameters items that work on the current basin: the element editor and inventory,
 * the parameter export and import, the characteristics and the method menus.
 */
class ClearBasinItemsTask implements Runnable {
	final MainFrame mainFrame;

	ClearBasinItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.areaEditorItem.setEnabled(false);
		mainFrame.inventoryItem.setEnabled(false);
		mainFrame.parametersItem1.setEnabled(false);
		mainFrame.parametersItem2.setEnabled(false);
		mainFrame.characteristicsMenu.setEnabled(false);
		mainFrame.subbasinCharItem.setEnabled(false);
		mainFrame.reachCharItem.setEnabled(false);
		mainFrame.discretizationMenu.setEnabled(false);
		mainFrame.canopyMenu.setEnabled(false);
		mainFrame.surfaceMenu.setEnabled(false);
		mainFrame.lossMenu.setEnabled(false);
		mainFrame.transformMenu.setEnabled(false);
		mainFrame.baseflowMenu.setEnabled(false);
		mainFrame.erosionMenu.setEnabled(false);
		mainFrame.routingMenu.setEnabled(false);
		mainFrame.channelLossMenu.setEnabled(false);
		mainFrame.channelSedimentMenu.setEnabled(false);
	}
}
