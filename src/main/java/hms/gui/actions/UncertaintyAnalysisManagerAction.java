/*
 * Swing menu action that hands ComponentType.MONTE_CARLO to the dialog manager's compute manager,
 * so choosing it opens the manager of uncertainty analyses.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Uncertainty Analysis Manager.
 */
public class UncertaintyAnalysisManagerAction extends AbstractAction {

    public UncertaintyAnalysisManagerAction() {
        // AbstractAction keeps this localized text as the NAME that the menu item displays.
        super(Messages.getString("CO_UncertaintyAnalysisManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComputeManager(ComponentType.MONTE_CARLO);
    }
}
