package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.tasks.ProjectCreateTask;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File > New: the user names the new project (an empty name is refused), picks its folder, gives a description and its unit system, and the project is created away from the event thread.
 */
class NewProjectAction extends AbstractAction {

	NewProjectAction() {
		super(Messages.getString("FI_New_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = JOptionPane.showInputDialog(Hms.hmsFrame(), Messages.getString("FI_New_Name"));
		// an empty name is refused with a message and asked again
		while (name != null && name.isBlank()) {
			JOptionPane.showMessageDialog(Hms.hmsFrame(), Messages.getString("FI_New_NameRequired"),
					Messages.getString("FI_New_L"), JOptionPane.ERROR_MESSAGE);
			name = JOptionPane.showInputDialog(Hms.hmsFrame(), Messages.getString("FI_New_Name"));
		}
		if (name == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser(Hms.hmsEngine().programSettings().getDefaultDirectory());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(Hms.hmsFrame(), Messages.getString("FI_New_L")) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String description = JOptionPane.showInputDialog(Hms.hmsFrame(), Messages.getString("FI_New_Description"));
		String[] units = { Messages.getString("FI_New_UnitSystem_US"), Messages.getString("FI_New_UnitSystem_SI") };
		// the option chosen: 0 U.S. customary, 1 SI; the project takes 1 or 2
		int unitSystem = JOptionPane.showOptionDialog(Hms.hmsFrame(), Messages.getString("FI_New_UnitSystem"),
				Messages.getString("FI_New_L"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, units, units[0]);
		if (unitSystem < 0) {
			return;
		}
		File folder = chooser.getSelectedFile();
		ProjectTasks.run(new ProjectCreateTask(name.trim(), folder.getAbsolutePath(),
				description == null ? "" : description, unitSystem + 1));
	}
}
