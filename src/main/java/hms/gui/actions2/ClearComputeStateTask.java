package hms.gui.actions2;

import hms.model.data.ModelRegistry;

/**
 * Turns the compute controls of the current compute off (run, stop, reset and the items of its
 * kind).
 */
class ClearComputeStateTask implements Runnable {
	final MainFrame mainFrame;

	ClearComputeStateTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		new ModeControlsDisabler(mainFrame, ModelRegistry.getCurrentCompute()).run();
	}
}
