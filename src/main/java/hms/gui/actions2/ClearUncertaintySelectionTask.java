package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Takes the uncertainty analysis out of the current compute box: when one is selected there, the box goes back to its first entry (none).
 */
class ClearUncertaintySelectionTask implements Runnable {
	final MainFrame mainFrame;

	ClearUncertaintySelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeCombo.clear(mainFrame, ComponentType.MONTE_CARLO);
	}
}
