package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Import > 2-D area: the 2-D areas of an HDF geometry file into a subbasin of a basin of
 * the project (the HDF import wizard).
 */
public class ImportHdfAction extends AbstractAction {

    public ImportHdfAction() {
        super(Messages.getString("ImportHdfWizNameTitle"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showHdfImport();
    }
}
