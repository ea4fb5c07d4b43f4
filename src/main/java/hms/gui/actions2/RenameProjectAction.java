package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.tasks.RenameProjectTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * File > Rename: asks for a new name and renames the open project in its directory, away from the
 * event thread. An empty or unchanged name renames nothing.
 */
class RenameProjectAction extends AbstractAction {

	RenameProjectAction() {
		super(Messages.getString("FI_Rename_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = Hms.hmsEngine().project();
		if (project == null) {
			return;
		}
		String newName = (String) JOptionPane.showInputDialog(Hms.hmsFrame(), Messages.getString("FI_Rename_Name"),
				Messages.getString("FI_Rename_L"), JOptionPane.QUESTION_MESSAGE, null, null, project.getName());
		if (newName == null || newName.isBlank() || newName.trim().equals(project.getName())) {
			return;
		}
		ProjectTasks.run(new RenameProjectTask(project.getName(), newName.trim(), project.projectDirectory()));
	}
}
