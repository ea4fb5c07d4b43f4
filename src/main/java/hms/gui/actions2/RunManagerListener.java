package hms.gui.actions2;

import hms.model.element.Run;
import hms.model.project.RunManager;
import hms.model.project.RunManagerObserver;

/**
 * Keeps the main window in step with the project's simulation runs: a new run refreshes the run
 * items of the Compute menu and the compute controls.
 */
class RunManagerListener extends RunManagerObserver {
	final MainFrame mainFrame;

	RunManagerListener(MainFrame mainFrame, RunManager manager) {
		super(manager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void runAdded(Run run) {
		mainFrame.enableRunItems();
		mainFrame.refreshComputeMenus();
	}
}
