package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Shows the current compute in the current compute box when it is a forecast alternative.
 */
class ForecastSelectionTask implements Runnable {
	final MainFrame mainFrame;

	ForecastSelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.FORECAST.equals(current.getComponentType())) {
			ComputeCombo.select(mainFrame, ComponentType.FORECAST, current.getName());
		}
	}
}
