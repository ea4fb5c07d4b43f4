package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Disables Compute Current, the clearing of the current compute and the compute controls of the
 * current compute.
 */
class DisableComputeItemsTask implements Runnable {
	final MainFrame mainFrame;

	DisableComputeItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		mainFrame.computeItem8.setEnabled(false);
		mainFrame.computeNoneItem.setEnabled(false);
		new RunControlsDisabler(mainFrame, ModelRegistry.getCurrentCompute()).run();
	}
}
