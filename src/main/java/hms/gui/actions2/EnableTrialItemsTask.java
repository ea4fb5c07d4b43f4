package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the Compute items of the optimization trial: its manager with an open project, creating
 * one also with writable project files.
 */
class EnableTrialItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableTrialItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		mainFrame.createItem2.setEnabled(open && ErrorProcessor.canProjectFilesBeSaved());
		mainFrame.computeItem4.setEnabled(open);
	}
}
