package hms.gui.explorer;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

/** The grid popup's Export entry: opens the export view of the grids of the project. */
class ExportGridAction extends ExplorerAction {

    ExportGridAction() {
        super(Messages.getString("PE1_Popup_Grid_Export"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("ExportGrid");
    }
}
