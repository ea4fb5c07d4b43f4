package hms.gui.actions2;

import hms.ErrorProcessor;

/**
 * Enables the Compute items of the depth-area analysis: its manager with an open project,
 * creating one also with writable project files.
 */
class EnableDepthAreaItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableDepthAreaItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean open = mainFrame.getProjectOrNull() != null;
		mainFrame.createItem3.setEnabled(open && ErrorProcessor.canProjectFilesBeSaved());
		mainFrame.computeItem7.setEnabled(open);
	}
}
