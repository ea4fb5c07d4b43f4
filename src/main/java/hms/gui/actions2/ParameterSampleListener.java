/*
 * Opens the project dialog named "ParameterSample" through the dialog manager whenever the action
 * fires, whatever the event carries.
 */
package hms.gui.actions2;

import hms.Hms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tools > Parameter Samples of the current uncertainty analysis.
 */
class ParameterSampleListener implements ActionListener {
	final MainFrame mainFrame;

	ParameterSampleListener(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only this key reaches the dialog manager; neither the event nor the main window is read
		// here.
		Hms.hmsDialogManager().showProjectDialog("ParameterSample");
	}
}
