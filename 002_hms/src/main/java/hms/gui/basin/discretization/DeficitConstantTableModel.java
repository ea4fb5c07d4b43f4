/*
 * Defines a five-column table over DeficitConstantRow objects: the subbasin key, then initial
 * deficit, maximum deficit, constant rate and percent impervious, all exchanged as strings. Column
 * headers depend on the basin's unit system. Edits go through the row setters, whose property
 * events reach this model through propertyChange, and isCellChanged asks each row whether its text
 * differs from the loss model.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.lossrate.DeficitConstantParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeficitConstantTableModel extends BasinTableModel {

    DeficitConstantTableModel(BasinTableModelBuilder builder) {
        super(builder);

        // init with columns
        columnClasses = new Class[]{
            String.class, String.class, String.class, String.class,
            String.class
        };

        // Must mirror the header choice in DeficitConstantTable, which finds columns by these
        // names.
        if (basinManager.getUnitSystem() == 1) {
            columnNames = new String[]{Messages.getString("Global_DeficitConstant_Subbasin"),
                Messages.getString("Global_DeficitConstant_Initial_En"),
                Messages.getString("Global_DeficitConstant_Maximum_En"),
                Messages.getString("Global_DeficitConstant_Constant_En"),
                Messages.getString("Global_DeficitConstant_Impervious")};
        } else {
            columnNames = new String[]{Messages.getString("Global_DeficitConstant_Subbasin"),
                Messages.getString("Global_DeficitConstant_Initial_SI"),
                Messages.getString("Global_DeficitConstant_Maximum_SI"),
                Messages.getString("Global_DeficitConstant_Constant_SI"),
                Messages.getString("Global_DeficitConstant_Impervious")};
        }
    }

    @Override
    public List computeRowKeys() {
        return new ArrayList(Arrays.asList(
                DeficitConstantParameter.INITIAL_DEFICIT.getKey(false),
                DeficitConstantParameter.MAXIMUM_DEFICIT.getKey(false),
                DeficitConstantParameter.PERCOLATION_RATE.getKey(false),
                DeficitConstantParameter.PERCENT_IMPERVIOUS.getKey(false)));
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Rows are cast to DeficitConstantRow, so every row of this model must be one. Column 0
        // and unknown columns are ignored, and no table event is fired here: the setter's property
        // event reaches propertyChange, which redraws the table.
        DeficitConstantRow rowObject = (DeficitConstantRow) rows.get(row);
        if (1 == column) {
            rowObject.setInitialDeficit((String) aValue);
        } else if (2 == column) {
            rowObject.setMaximumDeficit((String) aValue);
        } else if (3 == column) {
            rowObject.setConstantRate((String) aValue);
        } else if (4 == column) {
            rowObject.setPercentImpervious((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DeficitConstantRow rowObject = (DeficitConstantRow) rows.get(row);
        if (0 == column) {
            return rowObject.getKey();
        } else if (1 == column) {
            return rowObject.getInitialDeficit();
        } else if (2 == column) {
            return rowObject.getMaximumDeficit();
        } else if (3 == column) {
            return rowObject.getConstantRate();
        } else if (4 == column) {
            return rowObject.getPercentImpervious();
        }

        // Reached only for column indexes above 4.
        return null;
    }

    @Override
    public boolean isCellChanged(final int row, final int column) {
        DeficitConstantRow rowObject = (DeficitConstantRow) rows.get(row);
        if (0 == column) {
            // The key column is never marked as changed.
            return false;
        } else if (1 == column) {
            return rowObject.isInitialDeficitChanged();
        } else if (2 == column) {
            return rowObject.isMaximumDeficitChanged();
        } else if (3 == column) {
            return rowObject.isConstantRateChanged();
        } else if (4 == column) {
            return rowObject.isPercentImperviousChanged();
        }

        // Column indexes above 4 are reported as changed.
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the key column is read-only.
        return column != 0;
    }
}
