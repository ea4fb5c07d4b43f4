package hms.gui.table.base;

import javax.swing.table.TableModel;

/**
 * The table model of a basin table: one row per basin element of the table's kind.
 */
public interface BasinTableModel extends TableModel {
}
