package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.copy.ProjectDeleteTask;
import hms.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * File > Delete: after the user confirms, deletes the open project with its files and its
 * records, away from the event thread.
 */
class DeleteProjectAction extends AbstractAction {

	DeleteProjectAction() {
		super(Messages.getString("FI_Delete_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = Hms.hmsEngine().project();
		if (project == null) {
			return;
		}
		int answer = JOptionPane.showConfirmDialog(Hms.hmsFrame(), Messages.getString("FI_Delete_Confirm"),
				project.getName(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			ProjectTasks.run(new ProjectDeleteTask(true, true));
		}
	}
}
