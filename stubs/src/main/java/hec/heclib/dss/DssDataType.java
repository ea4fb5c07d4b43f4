/*
 * A small replacement of an outside library class (hec.heclib.dss.DssDataType), written from the
 * project's own calls; only the members the project uses.
 *
 * The kind of values a time series or grid record holds: instantaneous values, instantaneous
 * cumulative values, period averages, period cumulative amounts, or an invalid/unknown kind.
 * The text form ("INST-VAL", "PER-CUM", ...) is what time-series records carry as their type;
 * the number is what grid headers carry.
 */
package hec.heclib.dss;

import java.util.Locale;

public enum DssDataType {
    PER_AVER("PER-AVER", 0),
    PER_CUM("PER-CUM", 1),
    INST_VAL("INST-VAL", 2),
    INST_CUM("INST-CUM", 3),
    INVAL("INVAL", -1);

    private final String text;
    private final int code;

    DssDataType(String text, int code) {
        this.text = text;
        this.code = code;
    }

    /** The grid header number of this kind. */
    int code() {
        return code;
    }

    /** The kind of a grid header number; an unknown number gives INVAL. */
    public static DssDataType fromInt(int code) {
        for (DssDataType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return INVAL;
    }

    /**
     * The kind named by a record type text, read without regard to case, blanks or the choice of
     * "-" or "_" ("PER-CUM", "per_cum", "Per Cum"); unknown or empty text gives INVAL.
     */
    public static DssDataType fromString(String text) {
        if (text == null) {
            return INVAL;
        }
        String key = text.trim().toUpperCase(Locale.ROOT).replace('_', '-').replace(' ', '-');
        for (DssDataType t : values()) {
            if (t.text.equals(key)) {
                return t;
            }
        }
        return INVAL;
    }

    @Override
    public String toString() {
        return text;
    }
}
