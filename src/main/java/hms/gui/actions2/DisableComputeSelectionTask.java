package hms.gui.actions2;

/**
 * Disables the current compute box of the compute toolbar.
 */
class DisableComputeSelectionTask implements Runnable {
	final MainFrame mainFrame;

	DisableComputeSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.getComputeComboBox().setEnabled(false);
	}
}
