/*
 * Holds the set of names for SelectionFilter, and build returns null rather than a filter when the
 * set is null or empty, so callers must check the result.
 */
package hms.gui.filter;

import java.util.Set;

public class SelectionFilterBuilder {

    Set selectedIds;

    public SelectionFilterBuilder setSelectedIds(Set selectedIds) {
        this.selectedIds = selectedIds;
        return this;
    }

    public SelectionFilter build() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return null;
        }

        return new SelectionFilter(this);
    }
}
