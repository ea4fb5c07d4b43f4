package hms.gui.actions2;

import hms.model.element.Run;
import hms.model.project.RunManager;
import hms.model.project.RunManagerObserver;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's simulation runs: a new run is listed in the
 * current compute box and refreshes the run items of the Compute menu and the compute controls.
 */
class RunManagerListener extends RunManagerObserver {
	final MainFrame mainFrame;

	RunManagerListener(MainFrame mainFrame, RunManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void runAdded(Run run) {
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
		mainFrame.enableRunItems();
		mainFrame.refreshComputeMenus();
	}
}
