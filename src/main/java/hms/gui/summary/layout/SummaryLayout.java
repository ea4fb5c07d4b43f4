package hms.gui.summary.layout;

import hms.gui.filter.Filter;
import hms.gui.filter.SelectionFilter;

import java.util.List;
import java.util.Set;

/**
 * The layout a basin table window starts from: the element names chosen when it was opened
 * (the config), which keep only their rows; with none chosen every row is kept.
 */
public class SummaryLayout implements Filter {

    private final SelectionFilter selection;

    SummaryLayout(Builder builder) {
        selection = builder.config == null ? null : SelectionFilter.builder().setSelectedIds(builder.config).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The selection the summary view offers; null when no elements were chosen. */
    public SelectionFilter getSelection() {
        return selection;
    }

    @Override
    public List filter(List rows) {
        return selection == null ? rows : selection.filter(rows);
    }

    public static class Builder {

        private Set config;

        public Builder config(Set config) {
            this.config = config;
            return this;
        }

        public SummaryLayout build() {
            return new SummaryLayout(this);
        }
    }
}
