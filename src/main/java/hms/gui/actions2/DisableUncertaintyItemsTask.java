package hms.gui.actions2;

/**
 * Disables the Compute items (create and manager) of the uncertainty analysis.
 */
class DisableUncertaintyItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableUncertaintyItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createItem5.setEnabled(false);
		mainFrame.computeItem6.setEnabled(false);
	}
}
