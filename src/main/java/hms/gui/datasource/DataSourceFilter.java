package hms.gui.datasource;

import hms.Messages;

import java.util.List;

/**
 * Picks the rows the data-source manager shows: applied to the table's model it drops the rows it
 * does not accept (this one accepts every row). The description tells the view which filter is on.
 */
public class DataSourceFilter {

    /** True for a row the filter keeps. */
    protected boolean accept(PatternRecord record) {
        return true;
    }

    public String getDescription() {
        return Messages.getString("DataSourceNoFilter");
    }

    /** Drops the rows of the model that the filter does not accept. */
    void apply(DataSourceTableModel model) {
        List<PatternRecord> dropped = model.getRows().stream().filter(r -> !accept(r)).toList();
        model.removeRows(dropped);
        model.fireTableDataChanged();
    }
}
