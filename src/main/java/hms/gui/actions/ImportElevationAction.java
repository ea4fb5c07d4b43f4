/*
 * Asks the dialog manager for the project dialog keyed ImportElevation; the menu label is read
 * through Messages, and no precondition is checked before the call.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Elevation: an elevation grid into the project.
 */
public class ImportElevationAction extends AbstractAction {

    public ImportElevationAction() {
        super(Messages.getString("FI_ImportElevation_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportElevation");
    }
}
