package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the Compute items of the forecast alternative: its manager with an open project,
 * creating one also with writable project files.
 */
class EnableForecastItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableForecastItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		mainFrame.createItem4.setEnabled(open && ErrorProcessor.canProjectFilesBeSaved());
		mainFrame.computeItem5.setEnabled(open);
	}
}
