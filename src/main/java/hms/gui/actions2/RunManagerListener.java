package hms.gui.actions2;

import hms.Hms;
import hms.model.element.ComponentType;
import hms.model.element.Run;
import hms.model.project.RunManager;
import hms.model.project.RunManagerObserver;

import javax.swing.SwingUtilities;

/**
 * Keeps the main window in step with the project's simulation runs: a new run is listed in the
 * current compute box and refreshes the run items of the Compute menu and the compute controls; a
 * removed one (current no more, as the run manager sees to) leaves the current compute box and its
 * result sheets close (a renamed run is a copy under the new name, the old one removed).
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

	@Override
	public void runRemoved(Run run) {
		Hms.hmsDialogManager().closeResultSheets(ComponentType.RUN, run.getName());
		SwingUtilities.invokeLater(new ComboIndexKeeper(mainFrame));
	}
}
