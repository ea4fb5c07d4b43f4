package hms.model.data;

/**
 * Compares the names of catalog data the way the catalog does: without regard to case (the
 * catalog refuses a second name that differs from an existing one in case only). Two null names
 * match; a null name matches no other name.
 */
public final class NameMatcher {

    private static final NameMatcher INSTANCE = new NameMatcher();

    private NameMatcher() {
    }

    public static NameMatcher getInstance() {
        return INSTANCE;
    }

    /** Whether the two names name the same data. */
    public boolean equals(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.equalsIgnoreCase(second);
    }
}
