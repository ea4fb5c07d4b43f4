package hms.model.basin.erosion;

import hms.Messages;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterType;

/**
 * Parameters of the long-term method. UsgsEmergencyErosion also uses FLOW_RATE_THRESHOLD for its
 * threshold, so changing this constant affects both methods.
 */
public enum LongTermErosionParameter implements ParameterType {
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EUSGS_LT_FlowThreshold", 6),
    RELIEF("Relief", "EUSGS_LT_Relief", 2),
    TOTAL_BURN_AREA("Total Burn Area", "EUSGS_LT_TotalBurn", 4),
    UNDEFINED("Undefined", "EUSGS_LT_Undefined", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    LongTermErosionParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once; fromName matches against this form, ignoring case.
        _noBlanksName = DataTimeUtil.removeBlanks(internalName);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    public String getNoBlanksName(){
        return _noBlanksName;
    }

    @Override
    public int getOrderIndex() {
        return _orderIndex;
    }

    @Override
    public String getDisplayName(boolean includeInternalName) {
        String displayName = "";
        if (includeInternalName) {
            displayName += getModelType().getName() + " - ";
        }
        return displayName.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public ModelCategory getModelType() {
        return ErosionMethod.USGS_LONG_TERM;
    }

    /**
     * Returns UNDEFINED for an unknown or null name instead of throwing.
     */
    public static LongTermErosionParameter fromName(String noBlanksName) {
        LongTermErosionParameter[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getNoBlanksName().equalsIgnoreCase(noBlanksName))
                return values[i];
        }
        return UNDEFINED;
    }
}
