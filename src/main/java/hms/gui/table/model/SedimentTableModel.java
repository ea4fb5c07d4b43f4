package hms.gui.table.model;

import hms.gui.components.table.DataTableModel;

/**
 * The table model of the sediment and storm tables: every cell remembers its loaded value and
 * can be made read-only (see {@link DataTableModel}).
 */
public class SedimentTableModel extends DataTableModel {

    public SedimentTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }
}
