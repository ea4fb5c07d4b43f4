package hms.gui.actions2;

/**
 * Disables the Compute items (create and manager) of the forecast alternative.
 */
class DisableForecastItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableForecastItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.createItem4.setEnabled(false);
		mainFrame.computeItem5.setEnabled(false);
	}
}
