/*
 * Shows Clark subbasin rows as a six-column Swing table. Column 0 is the subbasin name, and
 * columns 1 to 5 map to the stream length, stream slope, roughness coefficient, time-area method
 * and time-area curve of a ClarkBasinRow. The constructor picks the headers by unit system, and
 * getValueAt and setValueAt route each column index to the matching row accessor. isEditable
 * reports the row's per-field changed flag, while isCellEditable locks the name and makes the
 * curve column depend on the time-area choice.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table model for the Clark subbasin parameters.
 */
public class ClarkBasinTableModel extends TableModelBase {

    /** @param builder the builder holding the basin and the method */
    ClarkBasinTableModel(final ClarkBasinTableModelBuilder builder) {
        super(builder);
        // A unit system of 1 selects the _US flow length and flow slope headers, and any other
        // value selects the _SI ones; the other four headers are the same in both arrays.
        if (basin.getUnitSystem() == 1) {
            this.columnNames = new String[] {Messages.getString("Global_Clark_Subbasin"),
                                             Messages.getString("Global_Clark_FlowLength_US"),
                                             Messages.getString("Global_Clark_FlowSlope_US"),
                                             Messages.getString("Global_Clark_Resistance"),
                                             Messages.getString("Global_Clark_TimeArea"),
                                             Messages.getString("Global_Clark_TimeAreaCurve")};
        } else {
            this.columnNames = new String[] {Messages.getString("Global_Clark_Subbasin"),
                                             Messages.getString("Global_Clark_FlowLength_SI"),
                                             Messages.getString("Global_Clark_FlowSlope_SI"),
                                             Messages.getString("Global_Clark_Resistance"),
                                             Messages.getString("Global_Clark_TimeArea"),
                                             Messages.getString("Global_Clark_TimeAreaCurve")};
        }
    }

    /** @return a {@link ClarkBasinTableModelBuilder} */
    public static ClarkBasinTableModelBuilder newBuilder() {
        return new ClarkBasinTableModelBuilder();
    }

    /** {@inheritDoc} */
    @Override
    public List getRows() {
        // Builds a fresh mutable list on each call, so a caller may change it without affecting
        // the next result; the labels come from the three MeshParameter entries in this fixed
        // order.
        return new ArrayList<>(Arrays.asList(MeshParameter.FLOW_PATH_LENGTH.getLabel(),
                                             MeshParameter.FLOW_PATH_SLOPE.getLabel(),
                                             MeshParameter.RESISTANCE_COEFFICIENT.getLabel()));
    }

    /** {@inheritDoc} */
    @Override
    public void setValueAt(final Object value,
                           final int row,
                           final int column) {
        // Every entry in rows must be a ClarkBasinRow, and value must be a String, or the casts
        // throw ClassCastException. Column 0 (the name) and any index above 5 fall through and
        // leave the row unchanged.
        final ClarkBasinRow clarkRow = (ClarkBasinRow) rows.get(row);
        if (1 == column) {
            clarkRow.setStreamLength((String) value);
        } else if (2 == column) {
            clarkRow.setStreamSlope((String) value);
        } else if (3 == column) {
            clarkRow.setRoughnessCoefficient((String) value);
        } else if (4 == column) {
            clarkRow.setTimeArea((String) value);
        } else if (5 == column) {
            clarkRow.setTimeAreaCurve((String) value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(final int row,
                             final int column) {
        final Object result;
        final ClarkBasinRow clarkRow = (ClarkBasinRow) rows.get(row);
        if (0 == column) {
            result = clarkRow.getName();
        } else if (1 == column) {
            result = clarkRow.getStreamLength();
        } else if (2 == column) {
            result = clarkRow.getStreamSlope();
        } else if (3 == column) {
            result = clarkRow.getRoughnessCoefficient();
        } else if (4 == column) {
            result = clarkRow.getTimeArea();
        } else if (5 == column) {
            result = clarkRow.getTimeAreaCurve();
        } else {
            // Any column index outside 0 to 5 gives null instead of an exception.
            result = null;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEditable(final int row,
                              final int col) {
        final boolean result;
        // Returns the row's changed flag for the column, so column 2 is true only while the edited
        // slope differs from the stored one; the name column is always false and any index above 5
        // is true.
        final ClarkBasinRow clarkRow = (ClarkBasinRow) rows.get(row);
        if (0 == col) {
            result = false;
        } else if (1 == col) {
            result = clarkRow.streamLengthChanged();
        } else if (2 == col) {
            result = clarkRow.streamSlopeChanged();
        } else if (3 == col) {
            result = clarkRow.roughnessCoefficientChanged();
        } else if (4 == col) {
            result = clarkRow.timeAreaChanged();
        } else if (5 == col) {
            result = clarkRow.timeAreaCurveChanged();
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
            // The time-area label is converted for every non-name column but is only used for
            // column 5. For a row whose time-area maps to DEFAULT, column 5 gives false while
            // column 3 still gives true.
            final DiscretizationType type = DiscretizationType.fromLabel(((ClarkBasinRow) rows.get(row)).getTimeArea());
            result = (col != 5) || !type.equals(DiscretizationType.DEFAULT);
        }
        return result;
    }
}
