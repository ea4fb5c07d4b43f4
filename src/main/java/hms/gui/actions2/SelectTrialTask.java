package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Selects the optimization trial of the given name (a trial of the given basin model) in the current compute box.
 */
class SelectTrialTask implements Runnable {
	final MainFrame mainFrame;
	final String basinName;
	final String optName;

	SelectTrialTask(MainFrame mainFrame, String basinName, String optName) {
		this.mainFrame = mainFrame;
		this.basinName = basinName;
		this.optName = optName;
	}

	@Override
	public void run() {
		ComputeCombo.select(mainFrame, ComponentType.TRIAL, optName);
	}
}
