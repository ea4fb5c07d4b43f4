package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Parameters > Export: element parameters of the current basin to a file.
 */
public class ExportParametersAction extends AbstractAction {

    public ExportParametersAction() {
        super(Messages.getString("PM_ExportParameters_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ExportParameters");
    }
}
