/*
 * Swing menu action whose only work, when chosen, is to ask the application's dialog manager for
 * the component manager of the meteorologic object type.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Meteorologic Model Manager.
 */
public class MetModelManagerAction extends AbstractAction {

    public MetModelManagerAction() {
        // AbstractAction stores this localized text as its NAME, which a menu item built from the
        // action shows as its label.
        super(Messages.getString("CM_MetModelManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComponentManager(ObjectType.MET);
    }
}
