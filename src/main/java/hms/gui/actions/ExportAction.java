package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * File > Export: the export wizard of the map layers of the current basin.
 */
public class ExportAction extends AbstractAction {

    public ExportAction() {
        super(Messages.getString("FI_Export_Elements_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showExportDialog(Hms.hmsFrame());
    }
}
