package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.optimization.Optimization;
import hms.model.optimization.OptimizationEvent;
import hms.model.optimization.OptimizationManager;
import hms.model.optimization.OptimizationManagerObserver;
import hms.model.optimization.Trial;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's optimization trials: an added one is listed
 * in the current compute box; an added, changed or renamed trial refreshes the trial items of the
 * Compute menu and the compute controls; a renamed one stays the current compute when it was,
 * under its new name; a removed one loses its result sheets, stops being the current compute when
 * it was and leaves the current compute box.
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
		if (manager.getOptimization(event.getName()) != event) {
			Hms.hmsDialogManager().closeResultSheets(ComponentType.TRIAL, event.getName());
		}
		if (ModelRegistry.getCurrentCompute() == event && manager.getOptimization(event.getName()) != event) {
			ModelRegistry.setComputeSpecification(null, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void onOptimizationNamed(OptimizationEvent event, String oldName) {
		if (ModelRegistry.getCurrentCompute() instanceof Trial current && oldName.equals(current.getName())) {
			ModelRegistry.setComputeSpecification((Trial) event, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.refreshTrialSelection();
	}
}
