package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Selects the uncertainty analysis of the given name in the current compute box; the second name is the forecast it belongs to, if any.
 */
class SelectUncertaintyTask implements Runnable {
	final MainFrame mainFrame;
	final String selectedRun;
	final String selectedForecast;

	SelectUncertaintyTask(MainFrame mainFrame, String selectedRun, String selectedForecast) {
		this.mainFrame = mainFrame;
		this.selectedRun = selectedRun;
		this.selectedForecast = selectedForecast;
	}

	@Override
	public void run() {
		ComputeCombo.select(mainFrame, ComponentType.MONTE_CARLO, selectedRun);
	}
}
