/*
 * Menu action that opens the coordinate system dialog for the current basin model, with the main
 * frame as the dialog's parent.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconResources;
import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CoordinateSystemAction extends AbstractAction {

    /**
     * Constructs an <code>CoordinateSystemAction</code>.
     */
    CoordinateSystemAction() {
        // The label comes from the message bundle and the icon is the shared basin icon.
        super(Messages.get("GS_CoordinateSystem_L"),
                IconResources.get("EX_Basin"));
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The basin is passed to the dialog manager as returned, with no null check here.
        BasinModel basin = ModelRegistry.getBasin();
        Hms.hmsDialogManager().showCoordinateSystemDialog(Hms.hmsFrame(),
                basin);
    }

}
