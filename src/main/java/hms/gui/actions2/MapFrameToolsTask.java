package hms.gui.actions2;

/**
 * Refreshes the tools that follow the map frame: the element tools for the selected frame and the
 * View items.
 */
class MapFrameToolsTask implements Runnable {
	final MainFrame mainFrame;

	MapFrameToolsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		if (mainFrame.getDesktop() != null) {
			mainFrame.updateActiveFrame();
		}
		mainFrame.refreshViewItems();
	}
}
