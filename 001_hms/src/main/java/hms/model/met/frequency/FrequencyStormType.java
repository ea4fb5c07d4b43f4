/*
 * Names the frequency storm types, each with a label that toString returns and a display string
 * key.
 */
package hms.model.met.frequency;

public enum FrequencyStormType {
    HYDRO_35_TP_40_49("Hydro-35/TP-40/TP-49","FrequencyStormType_HYDRO_35_TP_40_49"),
    TP_40_49_ATLAS_2("TP-40/TP-49/ATLAS 2","FrequencyStormType_TP_40_49_ATLAS_2"),
    ATLAS_14("ATLAS 14","FrequencyStormType_ATLAS_14"),
    UNDEFINED("Undefined", "FrequencyStormType_UNDEFINED");

    private String _string;
    private String _displayStringKey;

    private FrequencyStormType(String str, String displayStringKey) {
        this._string = str;
        this._displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return _string;
    }

    /**
     * Matches labels ignoring case, so "atlas 14" gives ATLAS_14; an unknown or null name gives
     * UNDEFINED.
     */
    public static FrequencyStormType fromLabel(String storm_name) {
        FrequencyStormType[] values = FrequencyStormType.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i]._string.equalsIgnoreCase(storm_name)) {
                return values[i];
            }
        }
        return UNDEFINED;
    }
}
