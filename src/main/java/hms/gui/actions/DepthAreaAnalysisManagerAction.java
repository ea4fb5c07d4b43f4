/*
 * Opens the compute manager filtered to ComponentType.DEPTH_AREA through the dialog manager; the
 * label is looked up through Messages, and no precondition is checked before the call.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Depth-Area Analysis Manager.
 */
public class DepthAreaAnalysisManagerAction extends AbstractAction {

    public DepthAreaAnalysisManagerAction() {
        super(Messages.getString("CO_DepthAreaAnalysisManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComputeManager(ComponentType.DEPTH_AREA);
    }
}
