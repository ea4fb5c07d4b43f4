package hms.gui.basin;

import hms.gui.widget.SearchableComboBox;

/**
 * The fixed choices of the basin-wide tables' drop-downs. {@link #NONE} leads each paired-data
 * column's list (a reach may name no table) and is the value written into the cells whose table
 * was removed from the catalog.
 */
final class TableOptions {

    /** "No table": the same item the other table choosers show for no selection. */
    static final String NONE = SearchableComboBox.NONE;

    private TableOptions() {
    }
}
