package hms.gui.table.model;

import javax.swing.table.TableModel;

/**
 * A table model whose cells the editor loads with stored values (setStoredValue records the
 * value a cell was loaded with, so a later setValueAt counts as a change) and whose cells can be
 * made read-only one by one.
 */
public interface EditableTableModel extends TableModel {

    /** Records the value the cell was loaded with; a model that keeps no stored values shows it. */
    default void setStoredValue(Object value, int row, int column) {
        setValueAt(value, row, column);
    }

    /** Makes one cell editable or read-only; a model that decides editability itself ignores it. */
    default void setCellEditable(boolean editable, int row, int column) {
    }

    default boolean isEditable(int row, int column) {
        return isCellEditable(row, column);
    }

    /** Releases the model's listeners; a model with none has nothing to do. */
    default void dispose() {
    }
}
