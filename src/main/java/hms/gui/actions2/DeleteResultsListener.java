package hms.gui.actions2;

import hms.Hms;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Delete results of computes of the project, owned by the main window.
 */
class DeleteResultsListener implements ActionListener {
	final MainFrame mainFrame;
	final Frame owner;

	DeleteResultsListener(MainFrame mainFrame, Frame owner) {
		this.mainFrame = mainFrame;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("DeleteResults");
	}
}
