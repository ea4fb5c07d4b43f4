package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.model.ProjectOpener;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File > Open: the user picks a project file (.hms), starting in the default project directory of
 * the program settings, and the project is opened away from the event thread by ProjectOpener (its
 * version checked, then the data-source manager shown when files it reads are missing).
 */
class OpenProjectAction extends AbstractAction {

	OpenProjectAction() {
		super(Messages.getString("FI_Open_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser(Hms.hmsEngine().programSettings().getDefaultDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("*.hms", "hms"));
		if (chooser.showOpenDialog(Hms.hmsFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			ProjectTasks.run(() -> new ProjectOpener().openProject(Hms.hmsFrame(), file.getPath()));
		}
	}
}
