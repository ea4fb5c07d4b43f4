package hms.model.data.grid.disaggregation;

/**
 * How a met method spreads grids of a longer interval (daily totals, daily temperatures) over the
 * run's time steps. NONE takes each grid as it is stored. The internal name is what a met file
 * holds after "Disaggregation Method:".
 */
public enum DisaggregationType {
    NONE("None");

    private final String internalName;

    DisaggregationType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /** The type whose internal or constant name matches, ignoring case; NONE for any other text. */
    public static DisaggregationType fromName(String text) {
        for (DisaggregationType t : values()) {
            if (t.internalName.equalsIgnoreCase(text) || t.name().equalsIgnoreCase(text)) {
                return t;
            }
        }
        return NONE;
    }
}
