/*
 * Opens the project dialog keyed ImportHmsProject through the dialog manager; the menu label is
 * read through Messages, and no precondition is tested first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Project: components of another project.
 */
public class ImportHmsProjectAction extends AbstractAction {

    public ImportHmsProjectAction() {
        super(Messages.getString("FI_ImportHmsProject_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportHmsProject");
    }
}
