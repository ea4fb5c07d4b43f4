package hms.gui.actions2;

import hms.model.montecarlo.EnsembleSpecification;
import hms.model.montecarlo.MonteCarloManager;
import hms.model.montecarlo.MonteCarloManagerObserver;

/**
 * Keeps the main window in step with the project's uncertainty analyses: a new analysis
 * refreshes the uncertainty items of the Compute menu and the compute controls.
 */
class MonteCarloManagerListener extends MonteCarloManagerObserver {
	final MainFrame mainFrame;

	MonteCarloManagerListener(MainFrame mainFrame, MonteCarloManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void specificationAdded(EnsembleSpecification spec) {
		mainFrame.enableUncertaintyItems();
		mainFrame.refreshAnalysisItems();
		mainFrame.refreshComputeMenus();
	}
}
