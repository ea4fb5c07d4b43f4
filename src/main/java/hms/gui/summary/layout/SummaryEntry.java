package hms.gui.summary.layout;

import hms.gui.filter.Filter;

import java.util.List;

/**
 * A choice of the summary view of a basin table window: the filter its rows pass through (all
 * elements, the selected ones, the ones of a computation point ...).
 */
public class SummaryEntry implements Filter {

    private final Filter filter;

    public SummaryEntry(Filter filter) {
        this.filter = filter;
    }

    @Override
    public List filter(List rows) {
        return filter.filter(rows);
    }
}
