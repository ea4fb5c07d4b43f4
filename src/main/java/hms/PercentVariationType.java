package hms;

/** How the percent impervious area of a gridded loss varies in time: not at all, by a time series, or by an annual pattern. */
public enum PercentVariationType implements SeriesType {
    NONE,
    TIME_SERIES,
    ANNUAL_PATTERN;

    /** The type written under the name (its constant's name, in any case); NONE for another name. */
    public static PercentVariationType fromName(String name) {
        for (PercentVariationType type : values()) {
            if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return type;
            }
        }
        return NONE;
    }
}
