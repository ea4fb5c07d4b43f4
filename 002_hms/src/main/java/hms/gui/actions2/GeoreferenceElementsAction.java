/*
 * Menu action that shows the georeference dialog for the current basin model.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GeoreferenceElementsAction extends AbstractAction {

    /**
     * Constructs an <code>GeoreferenceElementsAction</code>.
     */
    GeoreferenceElementsAction() {
        // Uses the shared basin icon and a label from the message bundle.
        super(Messages.get("GS_GeoreferenceElements_L"),
                IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel basin = ModelRegistry.getBasin();
        // With no current basin the action does nothing and shows no dialog.
        if (basin != null) {
            Hms.hmsDialogManager().showGeoreferenceDialog(Hms.hmsFrame(),
                    basin);
        }
    }
}
