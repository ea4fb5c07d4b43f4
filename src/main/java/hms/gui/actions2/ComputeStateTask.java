package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;

/**
 * Refreshes the compute controls (compute, stop, reset and the items of its kind) for the current compute; without one they are turned off.
 */
class ComputeStateTask implements Runnable {
	final MainFrame mainFrame;

	ComputeStateTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null) {
			new RunControlsEnabler(mainFrame, current).run();
		} else {
			new RunControlsDisabler(mainFrame, null).run();
		}
	}
}
