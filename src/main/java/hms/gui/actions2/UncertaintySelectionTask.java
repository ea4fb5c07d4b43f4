package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Shows the current compute in the current compute box when it is a uncertainty analysis.
 */
class UncertaintySelectionTask implements Runnable {
	final MainFrame mainFrame;

	UncertaintySelectionTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.MONTE_CARLO.equals(current.getComponentType())) {
			ComputeCombo.select(mainFrame, ComponentType.MONTE_CARLO, current.getName());
		}
	}
}
