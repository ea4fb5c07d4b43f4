/*
 * Opens the project dialog registered under ImportGrid through the dialog manager; its menu label
 * is resolved through Messages, with no check beforehand.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Grids: grid data into the project.
 */
public class ImportGridAction extends AbstractAction {

    public ImportGridAction() {
        super(Messages.getString("FI_ImportGrid_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportGrid");
    }
}
