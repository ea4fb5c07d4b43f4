package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > Basin Model: a basin model file into the project.
 */
public class ImportBasinModelAction extends AbstractAction {

    public ImportBasinModelAction() {
        super(Messages.getString("FI_ImportBasinModel_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showElementFileImport(0, "basin");
    }
}
