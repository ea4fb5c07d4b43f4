package hms.gui.components.table;

import hms.gui.table.model.EditableTableModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The table model of the editor tables. Every cell remembers the value it was loaded with (the
 * data given to the constructor, or what a load method stored later); {@link #isModified()} tells
 * whether any cell now differs from it, and {@link #undo()} puts the loaded values back.
 * Columns and single cells can be made read-only; a cell is editable when its column is and it
 * was not switched off itself.
 * <p>
 * The editors name the load methods setOriginalValueAt, setOriginalValue, setInitialValue,
 * setStoredValue, setCellValue, setCellText and setDisplayValue; setValueAt is the user's change.
 */
public class DataTableModel extends DefaultTableModel implements EditableTableModel {

    private final Map<Long, Object> originals = new HashMap<>();
    private final Set<Integer> readOnlyColumns = new HashSet<>();
    private final Map<Long, Boolean> cellEditable = new HashMap<>();

    public DataTableModel() {
        super();
    }

    public DataTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
        for (int r = 0; r < data.length; r++) {
            for (int c = 0; c < data[r].length; c++) {
                originals.put(key(r, c), data[r][c]);
            }
        }
    }

    private static long key(int row, int column) {
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    /** Adds a column with the given values; they count as loaded. */
    @Override
    public void addColumn(Object name, Vector<?> values) {
        super.addColumn(name, values);
        int c = getColumnCount() - 1;
        for (int r = 0; r < getRowCount(); r++) {
            originals.put(key(r, c), getValueAt(r, c));
        }
    }

    // ---- loading

    /** Records the value a cell was loaded with; it does not change what the cell shows. */
    public void setOriginalValueAt(Object value, int row, int column) {
        originals.put(key(row, column), value);
    }

    public void setOriginalValue(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    public void setInitialValue(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    @Override
    public void setStoredValue(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    public void setCellValue(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    public void setCellText(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    public void setDisplayValue(Object value, int row, int column) {
        setOriginalValueAt(value, row, column);
    }

    public Object getOriginalValueAt(int row, int column) {
        return originals.get(key(row, column));
    }

    // ---- changes

    /** True when the cell's value differs from its loaded one (an empty text equals no value). */
    public boolean isCellModified(int row, int column) {
        return !same(originals.get(key(row, column)), getValueAt(row, column));
    }

    private static boolean same(Object a, Object b) {
        Object x = (a instanceof String s && s.isEmpty()) ? null : a;
        Object y = (b instanceof String s && s.isEmpty()) ? null : b;
        if (x != null && y != null && !x.getClass().equals(y.getClass())) {
            return x.toString().equals(y.toString());
        }
        return Objects.equals(x, y);
    }

    public boolean isModified() {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                if (isCellModified(r, c)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEdited() {
        return isModified();
    }

    /** Puts every cell back to its loaded value. */
    public void undo() {
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                if (isCellModified(r, c)) {
                    setValueAt(originals.get(key(r, c)), r, c);
                }
            }
        }
    }

    // ---- editability

    public void setColumnEditable(boolean editable, int column) {
        if (editable) {
            readOnlyColumns.remove(column);
        } else {
            readOnlyColumns.add(column);
        }
        fireTableDataChanged();
    }

    public void setEditable(boolean editable, int column) {
        setColumnEditable(editable, column);
    }

    @Override
    public void setCellEditable(boolean editable, int row, int column) {
        cellEditable.put(key(row, column), editable);
        fireTableCellUpdated(row, column);
    }

    public void setEditable(boolean editable, int row, int column) {
        setCellEditable(editable, row, column);
    }

    public void setCellEnabled(boolean enabled, int row, int column) {
        setCellEditable(enabled, row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Boolean cell = cellEditable.get(key(row, column));
        if (cell != null && !cell) {
            return cell;
        }
        return !readOnlyColumns.contains(column);
    }
}
