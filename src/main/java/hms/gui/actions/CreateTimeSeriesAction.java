/*
 * Opens the create dialog with sixteen time-series gage types, ranging from precipitation and
 * discharge through sediment and concentration to sunshine.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Create > Time-Series Data: a new gage of the kind the user picks.
 */
public class CreateTimeSeriesAction extends AbstractAction {

    public CreateTimeSeriesAction() {
        super(Messages.getString("CM_CreateTimeSeries_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the gage kinds listed here are offered, in the order written; a new time-series
        // type must have its ObjectType added to this list to appear in this menu.
        Hms.hmsDialogManager().showCreateDialog(ObjectType.TS_PRECIP_GAGE, ObjectType.TS_DISCHARGE_GAGE, ObjectType.TS_STAGE_GAGE, ObjectType.TS_TEMPERATURE_GAGE, ObjectType.TS_SOLAR_GAGE, ObjectType.TS_CROP_GAGE, ObjectType.TS_SWE_GAGE, ObjectType.TS_WINDSPEED_GAGE, ObjectType.TS_SEDIMENT_GAGE, ObjectType.TS_CONCENTRATION_GAGE, ObjectType.TS_AIR_PRESSURE_GAGE, ObjectType.TS_HUMIDITY_GAGE, ObjectType.TS_ALTITUDE_GAGE, ObjectType.TS_PERCENT_GAGE, ObjectType.TS_ET_GAGE, ObjectType.TS_SUNSHINE_GAGE);
    }
}
