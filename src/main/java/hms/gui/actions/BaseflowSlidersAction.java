/*
 * Opens the baseflow sliders results view for the current compute, identified by its component
 * type and name, together with the names currently selected in the model registry.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComputeResult;
import java.util.Arrays;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compute > Forecast Parameter Sliders > Baseflow of the current forecast.
 */
public class BaseflowSlidersAction extends AbstractAction {

    public BaseflowSlidersAction() {
        super(Messages.getString("CO_ForecastBaseflowSliders_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult result = ModelRegistry.getCurrentCompute();
        // Does nothing without a current compute.
        if (result == null) {
            return;
        }
        // The selected names go over as a fixed-size list view backed by the registry's array.
        Hms.hmsDialogManager().showResults("BaseflowSliders", result.getComponentType(), result.getName(),
                Arrays.asList(ModelRegistry.getSelectedNames()));
    }
}
