package hms.gui.actions2;

import hms.Hms;
import hms.model.ProjectOpener;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * A recent project of the File menu: choosing it opens that project file, away from the event
 * thread by ProjectOpener (as File > Open); the engine then tells the main window of the opened
 * project.
 */
class OpenRecentProjectAction extends AbstractAction {
	private final String path;

	OpenRecentProjectAction(String name, String path) {
		super(name);
		this.path = path;
		putValue(SHORT_DESCRIPTION, path);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ProjectTasks.run(() -> new ProjectOpener().openProject(Hms.hmsFrame(), path));
	}
}
