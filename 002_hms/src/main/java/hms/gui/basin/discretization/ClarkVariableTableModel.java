/*
 * Presents RoutingParameterRow objects as an eight-column Swing table: the subbasin name, then
 * time of concentration, storage coefficient, index excess, concentration curve, storage curve,
 * time-area method and time-area curve. Column indexes are mapped by hand in setValueAt,
 * getValueAt and isEditable, so the header order set in the constructor must match those branches.
 * isEditable reports each field's changed state from the row. isCellEditable decides what the user
 * may edit: it locks the name and ties the time-area curve column to the chosen time-area method.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model for a Clark Variable network table.
 */
public class ClarkVariableTableModel extends TableModelBase {

    /** @param builder the builder holding the basin and the method */
    ClarkVariableTableModel(final ClarkVariableTableModelBuilder builder) {
        super(builder);
        // Only the index excess header depends on the unit system: 1 picks the _US label and any
        // other value picks the _SI label.
        if (basin.getUnitSystem() == 1) {
            this.columnNames = new String[] {Messages.getString("Global_Clark_Subbasin"),
                                             Messages.getString("Global_Clark_TC"),
                                             Messages.getString("Global_Clark_StorageK"),
                                             Messages.getString("Global_Clark_IndexExcess_US"),
                                             Messages.getString("Global_Clark_ConcentrationCurve"),
                                             Messages.getString("Global_Clark_StorageCurve"),
                                             Messages.getString("Global_Clark_TimeArea"),
                                             Messages.getString("Global_Clark_TimeAreaCurve")};
        } else {
            this.columnNames = new String[] {Messages.getString("Global_Clark_Subbasin"),
                                             Messages.getString("Global_Clark_TC"),
                                             Messages.getString("Global_Clark_StorageK"),
                                             Messages.getString("Global_Clark_IndexExcess_SI"),
                                             Messages.getString("Global_Clark_ConcentrationCurve"),
                                             Messages.getString("Global_Clark_StorageCurve"),
                                             Messages.getString("Global_Clark_TimeArea"),
                                             Messages.getString("Global_Clark_TimeAreaCurve")};
        }
    }

    /** @return a {@link ClarkVariableTableModelBuilder} */
    public static ClarkVariableTableModelBuilder newBuilder() {
        return new ClarkVariableTableModelBuilder();
    }

    /** {@inheritDoc} */
    @Override
    public List getRows() {
        // Returns a new list on each call that holds the TC and R parameter labels, both fetched
        // with getLabel(false).
        return new ArrayList<>(Arrays.asList(MeshParameter.TC.getLabel(false),
                                             MeshParameter.R.getLabel(false)));
    }

    @Override
    public void setValueAt(final Object value,
                           final int row,
                           final int column) {
        // Each entry in rows must be a RoutingParameterRow and each value a String, otherwise the
        // casts throw ClassCastException. Column 0 and indexes above 7 fall through and change
        // nothing.
        final RoutingParameterRow clarkVariableRow = (RoutingParameterRow) rows.get(row);
        if (1 == column) {
            clarkVariableRow.setTimeOfConcentration((String) value);
        } else if (2 == column) {
            clarkVariableRow.setStorageCoefficient((String) value);
        } else if (3 == column) {
            clarkVariableRow.setIndexExcess((String) value);
        } else if (4 == column) {
            clarkVariableRow.setConcentrationCurve((String) value);
        } else if (5 == column) {
            clarkVariableRow.setStorageCurve((String) value);
        } else if (6 == column) {
            clarkVariableRow.setTimeAreaMethod((String) value);
        } else if (7 == column) {
            clarkVariableRow.setTimeAreaCurve((String) value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(final int row,
                             final int column) {
        final Object result;
        // Column 6 returns the time-area method label, which is the same string isCellEditable
        // turns into a DiscretizationType; indexes outside 0 to 7 return null.
        final RoutingParameterRow clarkVariableRow = (RoutingParameterRow) rows.get(row);
        if (0 == column) {
            result = clarkVariableRow.getName();
        } else if (1 == column) {
            result = clarkVariableRow.getTimeOfConcentration();
        } else if (2 == column) {
            result = clarkVariableRow.getStorageCoefficient();
        } else if (3 == column) {
            result = clarkVariableRow.getIndexExcess();
        } else if (4 == column) {
            result = clarkVariableRow.getConcentrationCurve();
        } else if (5 == column) {
            result = clarkVariableRow.getStorageCurve();
        } else if (6 == column) {
            result = clarkVariableRow.getTimeAreaMethod();
        } else if (7 == column) {
            result = clarkVariableRow.getTimeAreaCurve();
        } else {
            result = null;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEditable(final int row,
                              final int col) {
        final boolean result;
        // Maps each column to the row's matching is...Changed check; the name column is false and
        // indexes past 7 are true.
        final RoutingParameterRow clarkVariableRow = (RoutingParameterRow) rows.get(row);
        if (0 == col) {
            result = false;
        } else if (1 == col) {
            result = clarkVariableRow.isTimeOfConcentrationChanged();
        } else if (2 == col) {
            result = clarkVariableRow.isStorageCoefficientChanged();
        } else if (3 == col) {
            result = clarkVariableRow.isIndexExcessChanged();
        } else if (4 == col) {
            result = clarkVariableRow.isConcentrationCurveChanged();
        } else if (5 == col) {
            result = clarkVariableRow.isStorageCurveChanged();
        } else if (6 == col) {
            result = clarkVariableRow.isTimeAreaMethodChanged();
        } else if (7 == col) {
            result = clarkVariableRow.isTimeAreaCurveChanged();
        } else {
            result = true;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCellEditable(final int row,
                                  final int col) {
        final boolean result;
        if (col == 0) {
            result = false;
        } else {
            // Column 7 is editable only when the row's time-area method label maps to a type other
            // than DEFAULT; columns 1 to 6 stay editable whatever the method is. For example, a
            // method whose label maps to DEFAULT gives false for column 7 and true for column 4.
            final DiscretizationType type = DiscretizationType.fromLabel(((RoutingParameterRow) rows.get(row)).getTimeAreaMethod());
            result = (col != 7) || !type.equals(DiscretizationType.DEFAULT);
        }
        return result;
    }
}
