package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.copy.ProjectSaveTask;
import hms.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * File > Save As: asks for a new name and saves the open project under it, away from the event
 * thread. An empty or unchanged name saves nothing.
 */
class SaveProjectAsAction extends AbstractAction {

	SaveProjectAsAction() {
		super(Messages.getString("FI_SaveAs_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = Hms.hmsEngine().project();
		if (project == null) {
			return;
		}
		String newName = (String) JOptionPane.showInputDialog(Hms.hmsFrame(), Messages.getString("FI_SaveAs_Name"),
				Messages.getString("FI_SaveAs_L"), JOptionPane.QUESTION_MESSAGE, null, null, project.getName());
		if (newName == null || newName.isBlank() || newName.trim().equals(project.getName())) {
			return;
		}
		ProjectTasks.run(new ProjectSaveTask(Hms.hmsEngine(), false, project.getName(), newName.trim()));
	}
}
