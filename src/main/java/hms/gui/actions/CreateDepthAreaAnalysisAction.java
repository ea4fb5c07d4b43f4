/*
 * Opens the create-compute dialog for a depth-area analysis by passing ComponentType.DEPTH_AREA to
 * the dialog manager; the label is read from Messages, and no project check is done here.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Depth-Area Analysis.
 */
public class CreateDepthAreaAnalysisAction extends AbstractAction {

    public CreateDepthAreaAnalysisAction() {
        super(Messages.getString("CO_CreateDepthAreaAnalysis_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.DEPTH_AREA);
    }
}
