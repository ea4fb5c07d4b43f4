package hms.gui.actions2;

import hms.model.optimization.Optimization;
import hms.model.optimization.OptimizationEvent;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.OptimizationManagerObserver;

/**
 * Keeps the main window in step with the project's optimization trials: an added, changed or
 * renamed trial refreshes the trial items of the Compute menu and the compute controls.
 */
class OptimizationManagerListener extends OptimizationManagerObserver {
	final MainFrame mainFrame;

	OptimizationManagerListener(MainFrame mainFrame, OptimizationManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void optimizationAdded(Optimization optimization) {
		mainFrame.enableTrialItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void onOptimizationChanged(OptimizationEvent event) {
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void onOptimizationNameChanged(String oldName) {
		mainFrame.refreshTrialSelection();
	}
}
