package hms.model.basin.canopy;

/**
 * Where a subbasin's canopy capacity comes from: its own value, a gage's time series or a grid
 * that varies over the subbasin.
 */
public enum CanopyDataMethod {
    NONE("None"),
    TIME_SERIES("Time Series"),
    VARIABLE_GRID("Variable Grid");

    private final String name;

    CanopyDataMethod(String name) {
        this.name = name;
    }

    /** The method named by text (case ignored); NONE for any other text. */
    public static CanopyDataMethod of(String text) {
        for (CanopyDataMethod method : values()) {
            if (method.name.equalsIgnoreCase(text == null ? "" : text.trim())) {
                return method;
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return name;
    }
}
