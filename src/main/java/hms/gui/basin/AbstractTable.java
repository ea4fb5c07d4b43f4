package hms.gui.basin;

import hms.gui.components.table.BasinTable;

/**
 * The table of a basin-wide parameter window. It shows a {@link ModelTable} and, once the model's
 * columns exist, lets the subclass set up its column renderers and editors in
 * {@link #initColumns()}. The headers a subclass picks depend on the unit system of the basin
 * the model lists, whose owner is kept here as {@code dataContext}.
 */
public abstract class AbstractTable extends BasinTable {

    /** The model's owner, read for its basin's unit system (1: U.S. customary, otherwise SI). */
    final TableOwner dataContext;

    protected AbstractTable(ModelTable model) {
        super(model);
        this.dataContext = model.owner;
        initColumns();
    }

    /** Sets up the renderers and editors of the model's columns, looked up by their headers. */
    abstract void initColumns();
}
