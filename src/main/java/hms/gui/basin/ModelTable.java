package hms.gui.basin;

import java.util.Arrays;

/**
 * The table model behind an {@link AbstractTable} of the basin-wide parameter tables: one row per
 * element, one column per parameter. The column names double as the identifiers the table looks
 * its columns up by, so a subclass names each column with the same localized header the table
 * asks for.
 * <p>
 * (Not the JTable {@code hms.gui.table.common.ModelTable}: here the table takes this as its model
 * and casts {@code getModel()} back to the subclass.)
 */
public abstract class ModelTable extends ElementTableBase {

    protected ModelTable(TableOwner owner, String[] columnNames) {
        super(owner);
        this.columnNames = columnNames.clone();
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, Object.class);
    }
}
