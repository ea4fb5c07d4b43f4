package hms.gui.table.common;

import hms.gui.components.table.BasinTable;

/** The base of the basin method tables (see {@link BasinTable}). */
public class ModelTable extends BasinTable {

    public ModelTable() {
        super();
    }
}
