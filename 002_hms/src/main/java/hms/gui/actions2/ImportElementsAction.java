package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ImportElementsAction extends AbstractAction {

    /**
     * Constructs an <code>ImportElementsAction</code>.
     */
    ImportElementsAction() {
        super(Messages.get("GS_ImportElements_L"),
                IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Make sure there is a basin to import to
        BasinModel basin = ModelRegistry.getBasin();
        // Import needs a target basin. With no current basin the action does nothing rather than
        // open the dialog.
        if (basin != null) {
            Hms.hmsDialogManager().showImportDialog(Hms.hmsFrame(), basin);
        }
    }

}
