package hms;

/** How an initial baseflow condition is given: as a flow, or as a flow per drainage area. */
public enum InitialType {
    FLOW,
    FLOW_PER_AREA;

    /** Whether this is the given kind. */
    public boolean matches(InitialType other) {
        return this == other;
    }
}
