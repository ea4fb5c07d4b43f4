/*
 * Opens the create-compute dialog with ComponentType.FORECAST, so a forecast alternative is the
 * compute kind offered; the label comes from Messages, and nothing is checked first.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.element.ComponentType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Create Compute > Forecast Alternative.
 */
public class CreateForecastAlternativeAction extends AbstractAction {

    public CreateForecastAlternativeAction() {
        super(Messages.getString("CO_CreateForecastAlternative_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showCreateCompute(ComponentType.FORECAST);
    }
}
