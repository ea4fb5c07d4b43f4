package hms.gui.actions2;

import hms.Hms;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Reports > Simulation Run report of the current run, owned by the main window.
 */
class SimulationRunReportListener implements ActionListener {
	final MainFrame mainFrame;
	final Frame owner;

	SimulationRunReportListener(MainFrame mainFrame, Frame owner) {
		this.mainFrame = mainFrame;
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("SimulationRunReport");
	}
}
