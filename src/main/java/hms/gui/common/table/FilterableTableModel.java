package hms.gui.common.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows a table can filter.
 */
public interface FilterableTableModel extends TableModel {
}
