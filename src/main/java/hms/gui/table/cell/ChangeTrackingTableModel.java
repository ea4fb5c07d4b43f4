package hms.gui.table.cell;

import javax.swing.table.TableModel;

/**
 * A table model that tells its table when its data changed since it was loaded, so the table can
 * mark itself changed.
 */
public interface ChangeTrackingTableModel extends TableModel {
}
