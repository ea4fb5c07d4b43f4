package hms.gui.actions2;

/**
 * Disables the Compute items (create and manager) of the simulation run.
 */
class DisableRunItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableRunItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createItem1.setEnabled(false);
		mainFrame.computeItem3.setEnabled(false);
	}
}
