package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Enables Compute Current and the clearing of the current compute when there is a current
 * compute, and shows the Compute items of its kind.
 */
class EnableComputeItemsTask implements Runnable {
	final MainFrame mainFrame;

	EnableComputeItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		boolean current = mainFrame.getProjectOrNull() != null && ModelRegistry.getCurrentCompute() != null;
		mainFrame.computeItem8.setEnabled(current);
		mainFrame.computeNoneItem.setEnabled(current);
		mainFrame.updateComputeMenuVisibility();
	}
}
