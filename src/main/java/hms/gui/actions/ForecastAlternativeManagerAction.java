/*
 * Opens the compute manager filtered to ComponentType.FORECAST, which lists forecast alternatives;
 * the label is read through Messages, and the dialog manager is called with no prior check.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Forecast Alternative Manager.
 */
public class ForecastAlternativeManagerAction extends AbstractAction {

    public ForecastAlternativeManagerAction() {
        super(Messages.getString("CO_ForecastAlternativeManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showComputeManager(ComponentType.FORECAST);
    }
}
