package hms.model.basin.erosion;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;

/**
 * Erosion method of a subbasin: how the sediment load washed off the land surface is computed.
 * The name written in project files ("Erosion: MUSLE") is the one toString gives; fromName takes
 * it back. NONE means no erosion; UNSPECIFIED is what an unknown name gives.
 */
public enum ErosionMethod implements ComponentType {
    NONE("None", null),
    BUILD_UP_WASH_OFF("Build-Up Wash-Off", "EPM_BuildWash_L"),
    MUSLE("Modified USLE", "EPM_MUSLE_L"),
    LA_DEBRIS_FLOW("LA Debris Flow", "EPM_LA_Debris_Flow_L"),
    LA_DEBRIS_FLOW_2T5("LA Debris Flow 2-5", null),
    MSDPM("MSDPM", "EPM_MSDPM_L"),
    USGS_LONG_TERM("USGS Long-Term", "EPM_USGS_LT_L"),
    USGS_EMERGENCY_ASSESSMENT("USGS Emergency Assessment", "EPM_USGS_EA_L"),
    RHEM("RHEM", null),
    GRIDDED_RHEM("Gridded RHEM", null),
    TWO_D_RHEM("2D RHEM", null),
    TWO_D_ST("2D Sediment Transport", null),
    UNSPECIFIED("Unspecified", null);

    private final String internalName;
    private final String displayKey;

    ErosionMethod(String internalName, String displayKey) {
        this.internalName = internalName;
        this.displayKey = displayKey;
    }

    @Override
    public String getDisplayName() {
        return displayKey == null ? internalName : Messages.get(displayKey);
    }

    /** Erosion methods are the EROSION category (the Parameters items and tables dispatch on it). */
    @Override
    public MethodCategory getCategory() {
        return MethodCategory.EROSION;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The method whose name or constant name matches, ignoring case; else UNSPECIFIED. */
    public static ErosionMethod fromName(String name) {
        for (ErosionMethod method : values()) {
            if (method.internalName.equalsIgnoreCase(name) || method.name().equalsIgnoreCase(name)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }
}
