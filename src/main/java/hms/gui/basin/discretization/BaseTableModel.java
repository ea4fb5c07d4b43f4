package hms.gui.basin.discretization;

import java.util.List;

/**
 * A basin table model made from a TableModelSource (a BasinTableModelBuilder). The keys of its
 * editable rows are the rows it reports from getRows.
 */
public abstract class BaseTableModel extends BasinTableModel {

    BaseTableModel(TableModelSource source) {
        super((BasinTableModelBuilder) source);
    }

    @Override
    public List computeRowKeys() {
        return getRows();
    }
}
