package hms.gui.basin;

import hms.model.basin.surface.BoundaryType;

/**
 * Base of the surface tables whose rows are {@link ElementWrapper}s ({@link SurfaceTableModel2}):
 * the columns it builds in initColumns and the infiltration method a new row's surface starts with.
 */
public abstract class SurfaceTableBase extends ElementTableBase {

    SurfaceTableBase(final TableOwner o) {
        super(o);
    }

    /** The infiltration method a row's surface starts with. */
    abstract BoundaryType getDefaultMethod();

    /** Sets the column names and classes. */
    abstract void initColumns();

    @Override
    public void buildColumns() {
        initColumns();
        super.buildColumns();
    }
}
