package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Takes the optimization trial out of the current compute box: when one is selected there, the box goes back to its first entry (none).
 */
class ClearTrialSelectionTask implements Runnable {
	final MainFrame mainFrame;

	ClearTrialSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeCombo.clear(mainFrame, ComponentType.TRIAL);
	}
}
