/*
 * Opens the create-compute dialog for the FREQUENCY_ANALYSIS component type through the dialog
 * manager; the menu label is read through Messages, and no precondition is tested here.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Frequency Analysis.
 */
public class CreateFrequencyAnalysisAction extends AbstractAction {

    public CreateFrequencyAnalysisAction() {
        super(Messages.getString("CO_CreateFrequencyAnalysis_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.FREQUENCY_ANALYSIS);
    }
}
