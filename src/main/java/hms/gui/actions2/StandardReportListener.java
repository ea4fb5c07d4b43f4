package hms.gui.actions2;

import hms.Hms;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reports > Standard report of the current compute, owned by the main window.
 */
class StandardReportListener implements ActionListener {
	final MainFrame mainFrame;
	final Frame owner;

	StandardReportListener(MainFrame mainFrame, Frame owner) {
		this.mainFrame = mainFrame;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("StandardReport");
	}
}
