package hms.gui.actions2;

/**
 * Disables the Compute items (create and manager) of the depth-area analysis.
 */
class DisableDepthAreaItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableDepthAreaItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createItem3.setEnabled(false);
		mainFrame.computeItem7.setEnabled(false);
	}
}
