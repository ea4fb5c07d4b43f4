package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.copy.ProjectSaveTask;
import hms.model.Project;
import hms.tasks.ProjectCopyTask;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File > Save As: asks for a new name and a directory, the editor shown below the explorer applies
 * its edits, then the open project is saved under them, away from the event thread: in its own
 * directory the project is saved under the new name, in another one it is archived there
 * (ProjectCopyTask) and the archive opens. An empty or unchanged name saves nothing.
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
		JFileChooser chooser = new JFileChooser(project.projectDirectory());
		chooser.setDialogTitle(Messages.getString("FI_SaveAs_L"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setSelectedFile(new File(project.projectDirectory()));
		if (chooser.showSaveDialog(Hms.hmsFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		Hms.hmsFrame().getExplorer().applyEditor();
		File directory = chooser.getSelectedFile().getAbsoluteFile();
		if (directory.equals(new File(project.projectDirectory()).getAbsoluteFile())) {
			ProjectTasks.run(new ProjectSaveTask(Hms.hmsEngine(), false, project.getName(), newName.trim()));
		} else {
			ProjectTasks.run(new ProjectCopyTask(project.getName(), newName.trim(), directory.getPath()));
		}
	}
}
