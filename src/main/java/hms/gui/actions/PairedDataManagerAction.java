/*
 * Swing menu action that opens one component manager covering the whole set of paired-data object
 * types: functions, curves, cross sections and patterns. It holds no state and reads nothing from
 * the current project itself.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.ObjectType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Components > Paired Data Manager.
 */
public class PairedDataManagerAction extends AbstractAction {

    public PairedDataManagerAction() {
        super(Messages.getString("CM_PairedDataManager_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The types passed here decide which kinds the manager covers, so a new paired-data
        // ObjectType is reached from this menu item only once it is added to this list.
        Hms.hmsDialogManager().showComponentManager(ObjectType.SD_FUNCTION, ObjectType.ES_FUNCTION, ObjectType.EA_FUNCTION, ObjectType.ED_FUNCTION, ObjectType.UH_CURVES, ObjectType.SG_CURVES, ObjectType.CROSS_SECTIONS, ObjectType.EW_FUNCTION, ObjectType.EWP_FUNCTION, ObjectType.DP_FUNCTION, ObjectType.DURP_FUNCTION, ObjectType.ID_FUNCTION, ObjectType.INFLOW_LAG_FUNCTION, ObjectType.OUTFLOW_K_FUNCTION, ObjectType.PERCENT_PATTERN, ObjectType.PARAMETER_VALUE_PATTERN, ObjectType.ATI_MELTRATE, ObjectType.ATI_COLDRATE, ObjectType.STORAGE_PATTERN, ObjectType.ELEVATION_PATTERN, ObjectType.AR_FUNCTION, ObjectType.DAILY_ELEVATION_PATTERN, ObjectType.PROBABILITY_DISTRIBUTION);
    }
}
