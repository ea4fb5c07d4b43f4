package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Selects the forecast alternative of the given name in the current compute box; the second name is the run or trial it was made from.
 */
class SelectForecastTask implements Runnable {
	final MainFrame mainFrame;
	final String selectedRun;
	final String selectedTrial;

	SelectForecastTask(MainFrame mainFrame, String selectedRun, String selectedTrial) {
		this.mainFrame = mainFrame;
		this.selectedRun = selectedRun;
		this.selectedTrial = selectedTrial;
	}

	@Override
	public void run() {
		ComputeCombo.select(mainFrame, ComponentType.FORECAST, selectedRun);
	}
}
