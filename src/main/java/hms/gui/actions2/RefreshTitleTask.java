package hms.gui.actions2;

import hms.model.Project;

/**
 * Shows the open project's name and project file in the title of the main window; no title
 * without a project.
 */
class RefreshTitleTask implements Runnable {
	final MainFrame mainFrame;

	RefreshTitleTask(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void run() {
		Project project = mainFrame.getProjectOrNull();
		if (project == null) {
			mainFrame.setTitle("");
		} else {
			mainFrame.setTitle(project.getName() + " [" + project.projectFileName() + "]");
		}
	}
}
