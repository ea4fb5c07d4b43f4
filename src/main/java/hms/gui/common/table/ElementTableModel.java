package hms.gui.common.table;

import hms.gui.components.table.DataTableModel;

/**
 * The table model of the element tables: one row per element, every cell remembering its loaded
 * value (setOriginalValue) and editable cell by cell (see {@link DataTableModel}).
 */
public class ElementTableModel extends DataTableModel {

    public ElementTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }
}
