/*
 * Menu action that opens the forecast blending dialog for the current compute result, labelled
 * from the CO_ForecastBlending_L message.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.forecast.DataRecord;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ForecastBlendingAction extends AbstractAction {

    public ForecastBlendingAction() {
        super(Messages.get("CO_ForecastBlending_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult currRes = ModelRegistry.currentResult();
        // Nothing opens unless a result is current and its component type is FORECAST; the cast
        // below takes every such result to be a DataRecord.
        if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) return;
        DataRecord forecast = (DataRecord) currRes;
        Hms.hmsDialogManager().showForecastBlending((Window)null, forecast);
    }
}
