package hms.gui.actions2;

import hms.Hms;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reports > Statistics report of the current compute, owned by the main window.
 */
class StatisticsReportListener implements ActionListener {
	final MainFrame mainFrame;
	final Frame owner;

	StatisticsReportListener(MainFrame mainFrame, Frame owner) {
		this.mainFrame = mainFrame;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("StatisticsReport");
	}
}
