package hms.gui.explorer;

import hms.Messages;
import hms.TreeNodeData;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The gage of a gage node of the explorer's tree: the gage is named by the node and its kind by
 * the label of the gage group node above it (the group labels are the PE1_ kind keys' texts).
 */
final class GageNodes {

    private static final String[] GROUP_KEYS = {"PE1_Precip", "PE1_Discharge", "PE1_Temp", "PE1_Radiation", "PE1_Wind",
            "PE1_Crop", "PE1_Stage", "PE1_Swe", "PE1_Sediment", "PE1_Concentration", "PE1_AirPressure", "PE1_Humidity",
            "PE1_Altitude", "PE1_Percent", "PE1_Evapotrans", "PE1_Sunshine"};
    private static final GageType[] GROUP_TYPES = {GageType.PRECIP_GAGE, GageType.FLOW_GAGE, GageType.TEMPERATURE_GAGE,
            GageType.RADIATION, GageType.WINDSPEED, GageType.CROP_COEFFICIENT, GageType.STAGE_GAGE, GageType.SWE_GAGE,
            GageType.SEDIMENT_LOAD, GageType.CONCENTRATION, GageType.AIR_PRESSURE, GageType.HUMIDITY, GageType.ALTITUDE,
            GageType.PERCENT, GageType.ET_GAGE, GageType.SUNSHINE_HOURS};

    private GageNodes() {
    }

    /** The kind of the gages under a gage group node; UNKNOWN for another label. */
    static GageType groupType(DefaultMutableTreeNode group) {
        String label = ((TreeNodeData) group.getUserObject()).getItem().getName();
        for (int i = 0; i < GROUP_KEYS.length; i++) {
            if (label.equals(Messages.get(GROUP_KEYS[i]))) {
                return GROUP_TYPES[i];
            }
        }
        return GageType.UNKNOWN;
    }

    /** The gage of a gage node; null when the project has none of that name and kind. */
    static DataGage gage(DefaultMutableTreeNode gageNode) {
        String name = ((TreeNodeData) gageNode.getUserObject()).getItem().getName();
        return ModelRegistry.findSeries(name, groupType((DefaultMutableTreeNode) gageNode.getParent()));
    }
}
