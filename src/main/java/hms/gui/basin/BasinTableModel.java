package hms.gui.basin;

import hms.model.basin.surface.BoundaryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the basin table models that name their parts as {@link SurfaceTableModel} does: the
 * columns it builds in initColumns, its rows as records, the changed cells as flagged and the
 * calculator's keys as choices; otherwise an {@link ElementTableBase} of {@link BasinFrame}.
 */
public abstract class BasinTableModel extends ElementTableBase {

    List<SummaryRow> records = new ArrayList<>();

    BasinTableModel(final TableContext ctx) {
        super(ctx);
    }

    /** The infiltration limit a row of the table starts with. */
    abstract BoundaryType getBasinType();

    /** Sets the column names and classes. */
    abstract void initColumns();

    /** Whether the cell holds a value not yet applied to its element. */
    abstract boolean isFlagSet(int row, int column);

    /** The keys of the parameters the calculator may set. */
    public abstract List<String> getChoices();

    @Override
    public void buildColumns() {
        initColumns();
        super.buildColumns();
    }

    @Override
    void setRows(List<SummaryRow> rows) {
        records = rows;
        super.setRows(rows);
    }

    @Override
    public boolean isModified(int row, int col) {
        return isFlagSet(row, col);
    }

    @Override
    public List<String> getParameterKeys() {
        return getChoices();
    }
}
