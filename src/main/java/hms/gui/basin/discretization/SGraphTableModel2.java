package hms.gui.basin.discretization;

import hms.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of the S-graph subbasins whose transform is specified: the subbasin name and the
 * S-graph it uses, one SGraphRowModel per subbasin.
 */
public class SGraphTableModel2 extends BasinTableModel {

    SGraphTableModel2(BasinTableModelBuilder builder) {
        super(builder);
        columnClasses = new Class[]{String.class, String.class};
        columnNames = new String[]{Messages.getString("Global_SGraph_Subbasin"),
            Messages.getString("Global_SGraph_Table")};
    }

    /** The S-graph name is not a parameter an expression sets: no keys. */
    @Override
    public List computeRowKeys() {
        return new ArrayList<>();
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        if (1 == column) {
            ((SGraphRowModel) rows.get(row)).setGraphName((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        SGraphRowModel rowObject = (SGraphRowModel) rows.get(row);
        if (0 == column) {
            return rowObject.getName();
        } else if (1 == column) {
            return rowObject.getGraphName();
        }
        return null;
    }

    @Override
    public boolean isCellChanged(int row, int column) {
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return ((SGraphRowModel) rows.get(row)).graphNameChanged();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != 0;
    }
}
