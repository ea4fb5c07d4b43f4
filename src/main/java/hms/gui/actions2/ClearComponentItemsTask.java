/*
 * Disables the ten Change Method items of the Parameters menu, seven for subbasins and three for
 * reaches, without checking any project or basin state.
 */
package hms.gui.actions2;

/**
 * Disables the Change Method items of the Parameters menu (no current basin).
 */
class ClearComponentItemsTask implements Runnable {
	final MainFrame mainFrame;

	ClearComponentItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		// ComponentItemsTask turns on these same ten items only with an open project, a current
		// basin and writable project files, so the two lists match item for item.
		mainFrame.changeSubbasinDiscretizationItem.setEnabled(false);
		mainFrame.changeSubbasinCanopyItem.setEnabled(false);
		mainFrame.changeSubbasinSurfaceItem.setEnabled(false);
		mainFrame.changeSubbasinLossItem.setEnabled(false);
		mainFrame.changeSubbasinTransformItem.setEnabled(false);
		mainFrame.changeSubbasinBaseflowItem.setEnabled(false);
		mainFrame.changeSubbasinErosionItem.setEnabled(false);
		mainFrame.changeReachRouteItem.setEnabled(false);
		mainFrame.changeReachLossItem.setEnabled(false);
		mainFrame.changeReachSedimentItem.setEnabled(false);
	}
}
