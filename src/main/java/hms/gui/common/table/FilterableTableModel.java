package hms.gui.common.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows a table can filter.
 */
public interface FilterableTableModel extends TableModel {

    /** Whether the value in a cell is acceptable; a table may mark the cells that are not. */
    default boolean isCellValid(int rowIndex, int columnIndex) {
        return true;
    }

    /** Whether the row itself lets the cell be edited. */
    default boolean isEditableAt(int rowIndex, int columnIndex) {
        return isCellEditable(rowIndex, columnIndex);
    }
}
