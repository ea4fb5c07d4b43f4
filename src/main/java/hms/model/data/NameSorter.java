package hms.model.data;

import java.text.Collator;

/**
 * Orders component names the way the rest of the program does: through the shared name collator
 * of {@link DataComparators}, in the user's language.
 */
public final class NameSorter {

    private NameSorter() {
    }

    /** The shared collator for component names. */
    public static Collator getComparator() {
        return DataComparators.getComparator();
    }
}
