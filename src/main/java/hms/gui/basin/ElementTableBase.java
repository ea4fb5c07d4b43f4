package hms.gui.basin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base of the basin table models of {@link BasinFrame}: the rows it is given (one per element),
 * the column names and classes its subclass builds, and which cells hold unapplied changes.
 */
public abstract class ElementTableBase extends AbstractTableModel {

    final TableOwner owner;
    List<SummaryRow> rows = new ArrayList<>();
    String[] columnNames = new String[0];
    Class<?>[] columnClasses = new Class<?>[0];

    ElementTableBase(final TableOwner o) {
        owner = o;
        buildColumns();
    }

    /** Tells the table that the columns the subclass has set are new. */
    public void buildColumns() {
        fireTableStructureChanged();
    }

    /** The keys of the parameters the calculator may set, one per calculable column. */
    public abstract List<String> getParameterKeys();

    /** Whether the cell holds a value not yet applied to its element. */
    public abstract boolean isModified(int row, int col);

    /** Shows these rows. */
    void setRows(List<SummaryRow> rows) {
        this.rows = rows;
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }
}
