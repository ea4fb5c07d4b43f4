package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the Compute items of the simulation run: its manager with an open project, creating one
 * also with writable project files.
 */
class EnableRunItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableRunItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		mainFrame.createItem1.setEnabled(open && ErrorProcessor.canProjectFilesBeSaved());
		mainFrame.computeItem3.setEnabled(open);
	}
}
