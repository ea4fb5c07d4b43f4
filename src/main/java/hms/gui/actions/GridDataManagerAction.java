/*
 * Opens the component manager over thirty-two grid object types: seven gridset types, such as
 * precipitation, temperature and wind speed, and twenty-five grid types, ranging from snow depth
 * and albedo to slope and roughness.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Grid Data Manager.
 */
public class GridDataManagerAction extends AbstractAction {

    public GridDataManagerAction() {
        super(Messages.getString("CM_GridDataManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A grid kind shows in this manager only if it is listed here; a new grid ObjectType must
        // be added to this call, and the list order is the order the manager receives.
        Hms.hmsDialogManager().showComponentManager(ObjectType.PRECIP_GRIDSETS, ObjectType.TEMP_GRIDSETS, ObjectType.RADIATION_GRIDSETS, ObjectType.CROP_GRIDSETS, ObjectType.HUMIDITY_GRIDSETS, ObjectType.WINDSPEED_GRIDSETS, ObjectType.AIR_PRESSURE_GRIDSETS, ObjectType.SWE_GRIDS, ObjectType.SNOW_DEPTH_GRIDS, ObjectType.ALBEDO_GRIDS, ObjectType.ENERGY_GRIDS, ObjectType.LWE_GRIDS, ObjectType.COLDCONTENT_GRIDS, ObjectType.COLDATI_GRIDS, ObjectType.MELTATI_GRIDS, ObjectType.MOISTURE_DEFICIT_GRIDS, ObjectType.IMP_AREA_GRIDS, ObjectType.SCSCURVE_GRIDS, ObjectType.ELEV_GRIDS, ObjectType.SLOPE_GRIDS, ObjectType.ASPECT_GRIDS, ObjectType.FLOW_LENGTH_GRIDS, ObjectType.STORE_GRIDS, ObjectType.PR_GRIDS, ObjectType.SC_GRIDS, ObjectType.WATER_CONTENT_GRIDS, ObjectType.WATER_POTENTIAL_GRIDS, ObjectType.PRECIPITATION_FREQUENCY_GRIDS, ObjectType.PRECIPITATION_NORMAL_GRIDS, ObjectType.PRECIPITATION_STORM_DURATION_GRIDS, ObjectType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS, ObjectType.ROUGHNESS_GRIDS);
    }
}
