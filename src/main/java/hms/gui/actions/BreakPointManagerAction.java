/*
 * Asks the dialog manager for the project dialog registered under the key BreakPointManager; the
 * menu label text is looked up through Messages.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * GIS > Break Point Manager of the current basin.
 */
public class BreakPointManagerAction extends AbstractAction {

    public BreakPointManagerAction() {
        super(Messages.getString("GS_BreakPointManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showProjectDialog("BreakPointManager");
    }
}
