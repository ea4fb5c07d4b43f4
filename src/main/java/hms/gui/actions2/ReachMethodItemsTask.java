package hms.gui.actions2;

/**
 * Refreshes the reach method menus of the Parameters menu: routing, channel loss and channel
 * sediment.
 */
class ReachMethodItemsTask implements Runnable {
	final MainFrame mainFrame;

	ReachMethodItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.refreshRoutingItems();
		mainFrame.refreshChannelLossItems();
		mainFrame.refreshChannelSedimentItems();
	}
}
