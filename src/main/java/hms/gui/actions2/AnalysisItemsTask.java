package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Refreshes the uncertainty analysis items of the Compute menu: samples and statistics work on a
 * current uncertainty (Monte Carlo) analysis.
 */
class AnalysisItemsTask implements Runnable {
	final MainFrame mainFrame;

	AnalysisItemsTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		ComputeResult current = ModelRegistry.getCurrentCompute();
		boolean monteCarlo = current != null && ComponentType.MONTE_CARLO.equals(current.getType());
		mainFrame.monteCarloItem1.setEnabled(monteCarlo);
		mainFrame.monteCarloItem2.setEnabled(monteCarlo);
	}
}
