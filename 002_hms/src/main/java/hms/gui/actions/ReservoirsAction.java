/*
 * Menu action that opens the reservoirs dialog for the current forecast result.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.forecast.DataRecord;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ReservoirsAction extends AbstractAction {

    public ReservoirsAction() {
        super(Messages.get("CO_ForecastReservoirs_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeResult currRes = ModelRegistry.currentResult();
        // Guards the cast below: only a non-null result whose component type is FORECAST is
        // treated as a DataRecord.
        if (currRes == null || !currRes.getComponentType().equals(ComponentType.FORECAST)) return;
        DataRecord forecast = (DataRecord) currRes;
        Hms.hmsDialogManager().showReservoirs(null, forecast);
    }
}
