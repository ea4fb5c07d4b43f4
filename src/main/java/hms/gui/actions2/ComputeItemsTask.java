package hms.gui.actions2;

import hms.model.element.ComputeResult;

/**
 * Refreshes the compute items for the given current compute (null: none): Compute Current and
 * clearing it, and the run menu items of the compute's kind (RunControlsEnabler).
 */
class ComputeItemsTask implements Runnable {
	final MainFrame mainFrame;
	final ComputeResult runState;

	ComputeItemsTask(MainFrame mainFrame, ComputeResult runState) {
		this.mainFrame = mainFrame;
		this.runState = runState;
	}

	@Override
	public void run() {
		mainFrame.computeItem8.setEnabled(runState != null);
		mainFrame.computeNoneItem.setEnabled(runState != null);
		new RunControlsEnabler(mainFrame, runState).run();
	}
}
