/*
 * Shows SGraphRowModel rows as an eight-column Swing table: the subbasin name, the S-graph name,
 * then stream length, centroid length, stream slope, roughness, m exponent and p exponent.
 * setValueAt and getValueAt route each column index to the row's setter or getter, and those
 * setters fire property changes. isEditable reports whether a row value differs from its mesh.
 * isCellEditable allows editing of every column except the name.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.mesh.MeshAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model for an S-Graph network table.
 */
public class SGraphTableModel extends TableModelBase {

    /** @param builder the builder holding the basin and the method */
    SGraphTableModel(final ModelBuilder builder) {
        super(builder);
        // A unit system of 1 selects the _EN length, centroid and slope headers, and any other
        // value selects the _SI ones; the panel must build its column list with the same test.
        if (basin.getUnitSystem() == 1) {
            this.columnNames = new String[] {Messages.getString("Global_SGraph_Subbasin"),
                                             Messages.getString("Global_SGraph_Table"),
                                             Messages.getString("Global_SGraph_Length_EN"),
                                             Messages.getString("Global_SGraph_Centroid_EN"),
                                             Messages.getString("Global_SGraph_Slope_EN"),
                                             Messages.getString("Global_SGraph_Roughness"),
                                             Messages.getString("Global_SGraph_MExp"),
                                             Messages.getString("Global_SGraph_PExp")};
        } else {
            this.columnNames = new String[] {Messages.getString("Global_SGraph_Subbasin"),
                                             Messages.getString("Global_SGraph_Table"),
                                             Messages.getString("Global_SGraph_Length_SI"),
                                             Messages.getString("Global_SGraph_Centroid_SI"),
                                             Messages.getString("Global_SGraph_Slope_SI"),
                                             Messages.getString("Global_SGraph_Roughness"),
                                             Messages.getString("Global_SGraph_MExp"),
                                             Messages.getString("Global_SGraph_PExp")};
        }
    }

    /** @return a {@link ModelBuilder} */
    public static ModelBuilder newBuilder() {
        return new ModelBuilder();
    }

    /** {@inheritDoc} */
    @Override
    public List getRows() {
        // Returns a new list of the six MeshAttribute labels. These match the names
        // SGraphRowModel.setParameter accepts, and setParameter throws IllegalArgumentException
        // for any other label.
        return new ArrayList<>(Arrays.asList(MeshAttribute.STREAM_LENGTH.getLabel(false),
                                             MeshAttribute.CENTROID_LENGTH.getLabel(false),
                                             MeshAttribute.STREAM_SLOPE.getLabel(false),
                                             MeshAttribute.ROUGHNESS.getLabel(false),
                                             MeshAttribute.M_EXPONENT.getLabel(false),
                                             MeshAttribute.P_EXPONENT.getLabel(false)));
    }

    @Override
    public void setValueAt(final Object value,
                           final int row,
                           final int column) {
        // Each value must be a String. Each setter stores the value and fires a property change
        // with the old and new text. Column 0 and indexes above 7 are ignored.
        final SGraphRowModel sGraphRow = (SGraphRowModel) rows.get(row);
        if (1 == column) {
            sGraphRow.setGraphName((String) value);
        } else if (2 == column) {
            sGraphRow.setStreamLength((String) value);
        } else if (3 == column) {
            sGraphRow.setCentroidLength((String) value);
        } else if (4 == column) {
            sGraphRow.setStreamSlope((String) value);
        } else if (5 == column) {
            sGraphRow.setRoughnessCoefficient((String) value);
        } else if (6 == column) {
            sGraphRow.setMExponent((String) value);
        } else if (7 == column) {
            sGraphRow.setPExponent((String) value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(final int row,
                             final int column) {
        final Object result;
        final SGraphRowModel sGraphRow = (SGraphRowModel) rows.get(row);
        if (0 == column) {
            result = sGraphRow.getName();
        } else if (1 == column) {
            result = sGraphRow.getGraphName();
        } else if (2 == column) {
            result = sGraphRow.getStreamLength();
        } else if (3 == column) {
            result = sGraphRow.getCentroidLength();
        } else if (4 == column) {
            result = sGraphRow.getStreamSlope();
        } else if (5 == column) {
            result = sGraphRow.getRoughnessCoefficient();
        } else if (6 == column) {
            result = sGraphRow.getMExponent();
        } else if (7 == column) {
            result = sGraphRow.getPExponent();
        } else {
            // Any column index outside 0 to 7 gives null instead of an exception.
            result = null;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEditable(final int row,
                              final int col) {
        final boolean result;
        // The changed checks compare the row's string with the toString of the mesh value. For
        // example, if the mesh stream length prints as 12.5 and the user types 13, column 2 gives
        // true, and typing 12.5 back gives false.
        final SGraphRowModel sGraphRow = (SGraphRowModel) rows.get(row);
        if (0 == col) {
            result = false;
        } else if (1 == col) {
            result = sGraphRow.graphNameChanged();
        } else if (2 == col) {
            result = sGraphRow.streamLengthChanged();
        } else if (3 == col) {
            result = sGraphRow.centroidLengthChanged();
        } else if (4 == col) {
            result = sGraphRow.streamSlopeChanged();
        } else if (5 == col) {
            result = sGraphRow.roughnessCoefficientChanged();
        } else if (6 == col) {
            result = sGraphRow.mExponentChanged();
        } else if (7 == col) {
            result = sGraphRow.pExponentChanged();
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
        // Unlike the Clark models, there is no method-dependent lock: only the name column is
        // read-only, so columns 1 to 7 are always editable.
        if (col == 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }
}
