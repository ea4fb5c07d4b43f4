package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Parameters > Import: element parameters of the current basin from a file.
 */
public class ImportParametersAction extends AbstractAction {

    public ImportParametersAction() {
        super(Messages.getString("PM_ImportParameters_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ImportParameters");
    }
}
