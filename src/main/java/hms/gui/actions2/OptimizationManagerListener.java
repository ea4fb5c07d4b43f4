package hms.gui.actions2;

import hms.model.data.ModelRegistry;
import hms.model.optimization.Optimization;
import hms.model.optimization.OptimizationEvent;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.OptimizationManagerObserver;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's optimization trials: an added one is listed
 * in the current compute box; an added, changed or renamed trial refreshes the trial items of the
 * Compute menu and the compute controls; a removed one stops being the current compute when it
 * was and leaves the current compute box.
 */
class OptimizationManagerListener extends OptimizationManagerObserver {
	final MainFrame mainFrame;

	OptimizationManagerListener(MainFrame mainFrame, OptimizationManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void optimizationAdded(Optimization optimization) {
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableTrialItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void onOptimizationChanged(OptimizationEvent event) {
		if (ModelRegistry.getCurrentCompute() == event && manager.getOptimization(event.getName()) != event) {
			ModelRegistry.setComputeSpecification(null, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void onOptimizationNameChanged(String oldName) {
		mainFrame.refreshTrialSelection();
	}
}
