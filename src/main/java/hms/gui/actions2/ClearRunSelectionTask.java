package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Takes the simulation run out of the current compute box: when one is selected there, the box goes back to its first entry (none).
 */
class ClearRunSelectionTask implements Runnable {
	final MainFrame mainFrame;

	ClearRunSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeCombo.clear(mainFrame, ComponentType.RUN);
	}
}
