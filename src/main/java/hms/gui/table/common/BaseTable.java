package hms.gui.table.common;

import hms.gui.components.table.BasinTable;

/** The base of the calibration and blending tables (see {@link BasinTable}). */
public class BaseTable extends BasinTable {

    public BaseTable() {
        super();
    }
}
