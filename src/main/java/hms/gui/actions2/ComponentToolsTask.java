package hms.gui.actions2;

import hms.model.element.ComputeResult;

/**
 * Refreshes the run, stop and reset buttons and the run items of the toolbar and menu bar for the
 * given current compute (null: none) and the selection of the compute tree
 * (ControlsStateUpdater).
 */
class ComponentToolsTask implements Runnable {
	final MainFrame mainFrame;
	final ComputeResult runState;

	ComponentToolsTask(MainFrame mainFrame, ComputeResult runState) {
		this.mainFrame = mainFrame;
		this.runState = runState;
	}

	@Override
	public void run() {
		new ControlsStateUpdater(mainFrame, runState).run();
	}
}
