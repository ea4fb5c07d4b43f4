package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportElementsAction extends AbstractAction {

    /**
     * Constructs an <code>ExportElementsAction</code>.
     */
    ExportElementsAction() {
        super(Messages.get("GS_ExportElements_L"),
                IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Opened against the main frame only; no basin is passed here, unlike the import and
        // georeference actions.
        Hms.hmsDialogManager().showExportDialog(Hms.hmsFrame());
    }

}
