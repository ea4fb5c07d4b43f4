/*
 * Opens the element file import for control specifications, passing the number 2 and the word
 * control to the dialog manager; the label comes from Messages.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Control Specifications into the project.
 */
public class ImportControlAction extends AbstractAction {

    public ImportControlAction() {
        super(Messages.getString("FI_ImportControl_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showElementFileImport(2, "control");
    }
}
