package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Selects the simulation run of the given name (a run of the given basin model) in the current compute box.
 */
class SelectRunTask implements Runnable {
	final MainFrame mainFrame;
	final String basinName;
	final String runName;

	SelectRunTask(MainFrame mainFrame, String basinName, String runName) {
		this.mainFrame = mainFrame;
		this.basinName = basinName;
		this.runName = runName;
	}

	@Override
	public void run() {
		ComputeCombo.select(mainFrame, ComponentType.RUN, runName);
	}
}
