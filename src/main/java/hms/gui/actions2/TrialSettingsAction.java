/*
 * Menu action, labelled from the message bundle, that opens the project dialog registered as
 * TrialSettings; it takes nothing from the event.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Trial Settings of the current optimization trial.
 */
class TrialSettingsAction extends AbstractAction {

	TrialSettingsAction() {
		super(Messages.getString("CO_TrialSettings_L"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Hms.hmsDialogManager().showProjectDialog("TrialSettings");
	}
}
