package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.copy.ProjectSaveTask;
import hms.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Save: the editor shown below the explorer applies its edits, then the open project is
 * saved under its own name, away from the event thread.
 */
class SaveProjectAction extends AbstractAction {

	SaveProjectAction() {
		super(Messages.getString("FI_Save_L"), IconResources.getIcon("TOOLBAR_Save"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = Hms.hmsEngine().project();
		if (project != null) {
			Hms.hmsFrame().getExplorer().applyEditor();
			ProjectTasks.run(new ProjectSaveTask(Hms.hmsEngine(), false, project.getName(), project.getName()));
		}
	}
}
