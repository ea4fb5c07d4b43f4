package hms.gui.actions2;

/**
 * Disables the Compute items (create and manager) of the optimization trial.
 */
class DisableTrialItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableTrialItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createItem2.setEnabled(false);
		mainFrame.computeItem4.setEnabled(false);
	}
}
