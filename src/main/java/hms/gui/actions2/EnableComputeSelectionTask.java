package hms.gui.actions2;

/**
 * Enables the current compute box of the compute toolbar while a project is open.
 */
class EnableComputeSelectionTask implements Runnable {
	final MainFrame mainFrame;

	EnableComputeSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.getComputeComboBox().setEnabled(mainFrame.getProjectOrNull() != null);
	}
}
