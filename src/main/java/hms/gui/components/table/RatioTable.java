package hms.gui.components.table;

import hms.gui.table.model.SedimentTableModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import java.util.List;

/**
 * The table of the ratio, sediment and storm-pattern editors, over a {@link SedimentTableModel}.
 */
public class RatioTable extends BasinTable {

    public RatioTable(SedimentTableModel model) {
        super(model);
        setCellSelectionEnabled(true);
    }

    private ReportTableListener reportListener;
    private int sortMode;

    /** The panel that titles the table's printed or saved report. */
    public void setListener(ReportTableListener listener) {
        this.reportListener = listener;
    }

    public ReportTableListener getListener() {
        return reportListener;
    }

    public void setReportListener(ReportTableListener listener) {
        setListener(listener);
    }

    public void addReportListener(ReportTableListener listener) {
        setListener(listener);
    }

    public void setEditingEnabled(boolean finish) {
        setEditing(finish);
    }

    public void setRowSortable(boolean sortable) {
        setSortable(sortable);
    }

    public void setColumnSortable(boolean sortable) {
        setSortable(sortable);
    }

    /** Sorts the rows by the column, ascending, when the table is sortable. */
    public void setSortColumn(int column) {
        if (getRowSorter() != null && column >= 0 && column < getColumnCount()) {
            getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
        }
    }

    /** Selects the row, when the table has it. */
    public void setDefaultRowIndex(int row) {
        if (row >= 0 && row < getRowCount()) {
            getSelectionModel().setSelectionInterval(row, row);
        }
    }

    public void setRowSelectionEnabled(boolean enabled) {
        setRowSelectionAllowed(enabled);
    }

    public void setColumnSelectionEnabled(boolean enabled) {
        setColumnSelectionAllowed(enabled);
    }

    public void setGridVisible(boolean visible) {
        setShowGrid(visible);
    }

    /** With true, the cell edit under way ends and its value goes into the model. */
    public void setEditing(boolean finish) {
        if (finish && isEditing()) {
            getCellEditor().stopCellEditing();
        }
    }

    /** Whether the rows may be sorted by a column (a click on its header). */
    public void setRowsSortable(boolean sortable) {
        setSortable(sortable);
    }

    public void setColumnsSortable(boolean sortable) {
        setSortable(sortable);
    }

    /** The sort of the rows: 0 keeps the model's order. */
    public void setSortMode(int mode) {
        this.sortMode = mode;
        if (mode == 0) {
            setRowSorter(null);
        }
    }

    public int getSortMode() {
        return sortMode;
    }
}
