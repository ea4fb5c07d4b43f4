package hms.gui.table.cell;

import javax.swing.table.TableModel;
import java.util.List;

/**
 * A table model that tells its table when its data changed since it was loaded, so the table can
 * mark itself changed.
 */
public interface ChangeTrackingTableModel extends TableModel {

    // Whether a cell holds a value edited and not yet saved. The models name it in four ways;
    // each model writes one and the others lead to it.

    default boolean isCellModified(int row, int column) {
        return isCellChanged(row, column);
    }

    default boolean isCellChanged(int row, int column) {
        return isModified(row, column);
    }

    default boolean isModified(int row, int column) {
        return isEditable(row, column);
    }

    default boolean isEditable(int row, int column) {
        return isCellModified(row, column);
    }

    // The keys of the editable rows (parameter keys); the models name it in two ways.

    default List computeRowKeys() {
        return getDefaultRows();
    }

    default List getDefaultRows() {
        return computeRowKeys();
    }
}
