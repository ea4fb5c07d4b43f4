package hms.gui.table.base;

import javax.swing.table.TableModel;

/**
 * The table model of a basin table: one row per basin element of the table's kind.
 */
public interface BasinTableModel extends TableModel {

    /** Whether the cell holds a value edited and not yet saved (the models name it either way). */
    default boolean isCellModified(int row, int col) {
        return hasValueAt(row, col);
    }

    default boolean hasValueAt(int row, int col) {
        return isCellModified(row, col);
    }
}
