/*
 * Enumerates the parameters of the USGS emergency assessment erosion method. Each constant carries
 * an internal name, a message key for its localized label and an order index. fromName maps saved
 * names back to constants and falls back to UNDEFINED, which lets the emergency method's
 * applyParameters skip entries it does not recognise.
 */
package hms.model.basin.erosion;

import hms.Messages;
import hms.util.DataTimeUtil;
import hms.model.ModelCategory;
import hms.model.ParameterType;

public enum EmergencyErosionParameter implements ParameterType {
    FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EUSGS_LT_FlowThreshold", 6),
    RELIEF("Relief", "EUSGS_EA_Relief", 2),
    TOTAL_BURN_AREA("Total Burn Area", "EUSGS_EA_TotalBurn", 4),
    UNDEFINED("Undefined", "EUSGS_EA_Undefined", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    EmergencyErosionParameter(String internalName, String displayStringKey, int orderIndex) {
        _internalName = internalName;
        _displayStringKey = displayStringKey;
        _orderIndex = orderIndex;
        // Computed once here, so fromName compares against a stored value instead of stripping
        // blanks on every lookup.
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
            // With the flag set, the label is the method's category name, then " - ", then the
            // localized text looked up by the message key.
            displayName += getModelType().getName() + " - ";
        }
        return displayName.concat(Messages.getString(_displayStringKey));
    }

    @Override
    public ModelCategory getModelType() {
        return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
    }

    public static EmergencyErosionParameter fromName(String noBlanksName) {
        EmergencyErosionParameter[] values = values();
        for (int i = 0; i < values.length; i++) {
            // The match ignores letter case, and the first constant in declaration order that
            // matches wins.
            if (values[i].getNoBlanksName().equalsIgnoreCase(noBlanksName))
                return values[i];
        }
        // An unknown name yields UNDEFINED rather than null or an exception, so callers can switch
        // on the result directly.
        return UNDEFINED;
    }
}
