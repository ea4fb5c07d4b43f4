package hms.gui.basin.discretization;

import hms.model.basin.Basin;

import java.util.List;

/**
 * A table model of one transform method's parameters, made from a TableModelBuilderBase. The
 * keys of its editable rows are the parameter labels it reports from getRows.
 */
public abstract class TableModelBase extends BasinTableModel {

    final transient Basin basin;

    TableModelBase(TableModelBuilderBase builder) {
        super(builder);
        this.basin = builder.basin;
    }

    @Override
    public List computeRowKeys() {
        return getRows();
    }

    /** Every column holds text (the subclasses name no column classes). */
    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }
}
