/*
 * Menu action that opens the component manager restricted to basin models; the label comes from
 * Messages, and nothing is checked before the dialog manager is called.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Basin Model Manager.
 */
public class BasinModelManagerAction extends AbstractAction {

    public BasinModelManagerAction() {
        super(Messages.getString("CM_BasinModelManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComponentManager(ObjectType.BASIN);
    }
}
