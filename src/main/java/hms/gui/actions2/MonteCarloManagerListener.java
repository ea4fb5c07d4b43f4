package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.montecarlo.EnsembleSpecification;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.montecarlo.MonteCarloManagerObserver;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's uncertainty analyses: a new analysis is listed
 * in the current compute box and refreshes the uncertainty items of the Compute menu and the
 * compute controls; a removed one loses its result sheets, stops being the current compute when it
 * was and leaves the current compute box.
 */
class MonteCarloManagerListener extends MonteCarloManagerObserver {
	final MainFrame mainFrame;

	MonteCarloManagerListener(MainFrame mainFrame, MonteCarloManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void specificationAdded(EnsembleSpecification spec) {
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableUncertaintyItems();
		mainFrame.refreshAnalysisItems();
		mainFrame.refreshComputeMenus();
	}

	@Override
	public void specificationRemoved(String name) {
		Hms.hmsDialogManager().closeResultSheets(ComponentType.MONTE_CARLO, name);
		ComputeResult current = ModelRegistry.getCurrentCompute();
		if (current != null && ComponentType.MONTE_CARLO.equals(current.getType()) && name.equals(current.getName())) {
			ModelRegistry.setComputeSpecification(null, MainFrame.class);
		}
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
	}
}
