package hms.gui.actions2;

import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectManagerAdapter;
import javax.swing.SwingUtilities;

/**
 * Follows the engine for the main window: an opened project brings the window's items and
 * listeners to it, a closed one resets them, and the title and the recent projects of the File
 * menu follow the manager.
 */
class ProjectManagerListener extends ProjectManagerAdapter {
	final MainFrame mainFrame;

	ProjectManagerListener(MainFrame mainFrame, ProjectManager projectManager) {
		super(projectManager);
		this.mainFrame = mainFrame;
	}

	@Override
	public void projectOpened(Project p) {
		mainFrame.onProjectChanged(p);
	}

	@Override
	public void projectClosed(Project p) {
		mainFrame.resetAllViews();
		// the map shows a basin of the closed project: it closes with it
		SwingUtilities.invokeLater(() -> {
			if (mainFrame.getActiveMapFrame() != null) {
				mainFrame.getActiveMapFrame().dispose();
			}
		});
	}

	@Override
	public void projectChanged(Project p) {
		mainFrame.refreshTitle();
	}

	@Override
	public void recentProjectsChanged() {
		mainFrame.refreshRecentProjects();
	}
}
