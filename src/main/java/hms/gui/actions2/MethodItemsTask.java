package hms.gui.actions2;

/**
 * Refreshes every method menu of the Parameters menu for the current basin, met model and
 * selection.
 */
class MethodItemsTask implements Runnable {
	final MainFrame mainFrame;

	MethodItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.refreshDiscretizationItems();
		mainFrame.refreshCanopyItems();
		mainFrame.refreshSurfaceItems();
		mainFrame.refreshLossItems();
		mainFrame.refreshTransformItems();
		mainFrame.refreshBaseflowItems();
		mainFrame.refreshSnowmeltItems();
		mainFrame.refreshEvapotranspirationItems();
		mainFrame.refreshErosionItems();
		mainFrame.refreshReachMethodItems();
	}
}
