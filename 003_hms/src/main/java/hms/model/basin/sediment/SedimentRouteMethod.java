/*
 * Lists the sediment routing methods, each with an internal name returned by toString, a key for
 * its localized display name and an order index. It maps stored names or display names back to a
 * constant.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

/* A sediment routing method is assigned to each element in the Basin model
 * and specifies the type of sediment computations that the element uses
 * to route sediment.
 */
public enum SedimentRouteMethod implements ModelCategory {
    NO_SEDIMENT("No sediment", "HmsComboBox_None", 0),
    NONE("None", "HUE_Name", 1),
    FISCHER("Fischer", "HFD_Name", 2),
    LINEAR_RESERVOIR("Linear Reservoir", "HLR_Name", 3),
    MUSKINGUM("Muskingum Sediment Delivery", "HMR_Name", 4),
    SWAT("Volume Ratio", "HVR_Name", 5),
    UNSPECIFIED("Unspecified", "UndefinedParameterKey", 6);

    private final String internalName;
    private final String displayStringKey;
    private final int orderIndex;

    SedimentRouteMethod(String name,
                        String displayString, int index) {
        this.internalName = name;
        this.displayStringKey = displayString;
        this.orderIndex = index;
    }

    /**
     * Matches the internal name ignoring case, or the constant name exactly, so "linear reservoir"
     * and "LINEAR_RESERVOIR" both give LINEAR_RESERVOIR. MUSKINGUM_SDR is also read as MUSKINGUM,
     * and anything else gives UNSPECIFIED. s must not be null.
     */
    static SedimentRouteMethod fromName(String s) {
        SedimentRouteMethod[] values = SedimentRouteMethod.values();
        for (SedimentRouteMethod value : values) {
            if (value.toString().equalsIgnoreCase(s) || value.name().equals(s)) {
                return value;
            }
        }
        if (s.equalsIgnoreCase("MUSKINGUM_SDR")) {
            return MUSKINGUM;
        }
        return UNSPECIFIED;
    }

    @Override
    public String getDisplayName() {
        return Messages.get(displayStringKey);
    }

    /**
     * Compares the name against each constant's localized display name ignoring case, and returns
     * UNSPECIFIED when none matches.
     */
    public static SedimentRouteMethod fromDisplayName(String name) {
        SedimentRouteMethod[] values = SedimentRouteMethod.values();
        for (int i = 0; i < values.length; ++i) {
            if (values[i].getDisplayName().equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        return SedimentRouteMethod.UNSPECIFIED;
    }

    @Override
    public String toString() {
        return internalName;
    }

    @Override
    public MethodCategory getCategory() {
        return ComponentType.SEDIMENT_ROUTE;
    }

}
