package hms.gui.filter;

import hms.Messages;
import hms.gui.diameter.DiscretizationItem;

import java.util.List;
import java.util.Set;

/**
 * Selection Filter. This method only keeps the items that are specified in the selection.
 */
public class SelectionFilter implements Filter {

    /**
     * Names of the rows to keep. The builder returns null instead of building with a null or empty
     * set, so this set always has at least one entry.
     */
    private final Set selectedIds;

    SelectionFilter(SelectionFilterBuilder builder) {
        this.selectedIds = builder.selectedIds;
    }

    public static SelectionFilterBuilder builder() {
        return new SelectionFilterBuilder();
    }

    @Override
    public List filter(List rows) {
        // Remove all discret items that are not in the selection.
        rows.removeIf(di -> !selectedIds.contains(((DiscretizationItem) di).getName()));

        // rows is edited in place. A row is dropped when its name is absent from the set.
        return rows;
    }

    public static String getFilterName() {
        return Messages.getString("SelectionFilter");
    }
}
