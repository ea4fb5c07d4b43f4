package hms.gui.sediment;

import java.beans.PropertyChangeListener;

/**
 * One row of a summary table: a named set of values shown as text, whose changes listeners hear
 * of. The listener and save operations stand under two names each in the rows of the tree
 * (addChangeListener / addPropertyChangeListener, warnNotForSaving / applyToModel); each name
 * reaches the one a row implements.
 */
public interface SummaryProvider {

    String getName();

    default void addChangeListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }

    default void addPropertyChangeListener(PropertyChangeListener listener) {
        addChangeListener(listener);
    }

    default void removeChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    default void removePropertyChangeListener(PropertyChangeListener listener) {
        removeChangeListener(listener);
    }

    /**
     * The row of a table for an element's parameter set: a parameter set that is itself a summary
     * row (as the element parameter models are) is the row.
     */
    static SummaryProvider create(Object parameters) {
        if (parameters instanceof SummaryProvider row) {
            return row;
        }
        throw new IllegalArgumentException("not a summary row: " + parameters);
    }

    /** The table model that holds the row; an owner that listens for changes hears the row's. */
    default void setOwner(Object owner) {
        if (owner instanceof PropertyChangeListener listener) {
            addChangeListener(listener);
        }
    }

    /** Writes the row's values back to the model; rows that only show values say so. */
    default void warnNotForSaving() {
        applyToModel();
    }

    default void applyToModel() {
        warnNotForSaving();
    }
}
