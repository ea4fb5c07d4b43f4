package hms.gui.actions2;

import hms.model.element.ComponentType;

/**
 * Takes the forecast alternative out of the current compute box: when one is selected there, the box goes back to its first entry (none).
 */
class ClearForecastSelectionTask implements Runnable {
	final MainFrame mainFrame;

	ClearForecastSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeCombo.clear(mainFrame, ComponentType.FORECAST);
	}
}
