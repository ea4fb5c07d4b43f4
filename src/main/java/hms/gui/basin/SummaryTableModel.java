package hms.gui.basin;

import hms.gui.sediment.SummaryProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A basin table model whose rows are summaries ({@link SummaryProvider}) of the elements of a
 * basin table window: the subclass builds its columns in initColumns, names the calculable fields
 * in getFieldNames and tells in isSet which cells hold values not yet applied.
 */
public abstract class SummaryTableModel extends ElementTableBase {

    final SummaryContext context;
    List<SummaryProvider> summaries = new ArrayList<>();

    SummaryTableModel(SummaryContext context) {
        this.context = context;
        super(context);
    }

    @Override
    public void buildColumns() {
        initColumns();
    }

    /** Tells the table that the columns the subclass has set are new. */
    public void initColumns() {
        super.buildColumns();
    }

    /** The keys of the parameters the calculator may set. */
    public abstract List<String> getFieldNames();

    /** Whether the cell holds a value not yet applied to its element. */
    public abstract boolean isSet(int row, int column);

    @Override
    public List<String> getParameterKeys() {
        return getFieldNames();
    }

    @Override
    public boolean isModified(int row, int col) {
        return isSet(row, col);
    }

    @Override
    void setRows(List<SummaryRow> rows) {
        summaries = new ArrayList<>();
        for (SummaryRow row : rows) {
            summaries.add(SummaryProvider.create(row));
        }
        super.setRows(rows);
    }
}
