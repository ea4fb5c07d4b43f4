/*
 * Opens the project dialog registered under ImportGage through the dialog manager; the label is
 * looked up through Messages, and nothing is checked first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Gages: time-series gages into the project.
 */
public class ImportGageAction extends AbstractAction {

    public ImportGageAction() {
        super(Messages.getString("FI_ImportGage_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportGage");
    }
}
