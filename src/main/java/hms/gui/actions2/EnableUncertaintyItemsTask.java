package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the Compute items of the uncertainty analysis: its manager with an open project,
 * creating one also with writable project files.
 */
class EnableUncertaintyItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableUncertaintyItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		mainFrame.createItem5.setEnabled(open && ErrorProcessor.canProjectFilesBeSaved());
		mainFrame.computeItem6.setEnabled(open);
	}
}
