/*
 * Maps each table cell to the RoutingParameterRow at that index of the inherited rows list,
 * reading, writing and testing change through that row's own accessors so the table's renderers
 * can highlight edited cells. Editing depends on the row: once column 3 holds a method whose label
 * maps to the default type, the next isCellEditable call locks column 4.
 */
package hms.gui.basin.discretization;

import hms.Messages;
import hms.model.basin.mesh.DiscretizationType;
import hms.model.basin.mesh.MeshParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table of the Clark subbasins whose parameters are specified: the subbasin name, the time
 * of concentration, the storage coefficient, the time-area method and its curve, one
 * RoutingParameterRow per subbasin.
 */
public class ClarkTableModel extends BasinTableModel {

    ClarkTableModel(BasinTableModelBuilder builder) {
        super(builder);
        // Every column holds text, numbers included, so values pass to and from the row as
        // strings.
        columnClasses = new Class[]{
            String.class, String.class, String.class, String.class, String.class
        };
        columnNames = new String[]{Messages.getString("Global_Clark_Subbasin"),
            Messages.getString("Global_Clark_TC"),
            Messages.getString("Global_Clark_StorageK"),
            Messages.getString("Global_Clark_TimeArea"),
            Messages.getString("Global_Clark_TimeAreaCurve")};
    }

    /** The labels RoutingParameterRow.setParameter takes, in the order of columns 1 and 2. */
    @Override
    public List computeRowKeys() {
        // A new list on each call, so a caller may change it without touching the model; its two
        // keys line up with columns 1 and 2 only.
        return new ArrayList<>(Arrays.asList(MeshParameter.TC.getLabel(false),
                MeshParameter.R.getLabel(false)));
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // The cast relies on the builder having filled rows with RoutingParameterRow objects only;
        // column 0 and any index past 4 match no branch, so nothing is written and the subbasin
        // name stays as it is.
        RoutingParameterRow rowObject = (RoutingParameterRow) rows.get(row);
        if (1 == column) {
            rowObject.setTimeOfConcentration((String) aValue);
        } else if (2 == column) {
            rowObject.setStorageCoefficient((String) aValue);
        } else if (3 == column) {
            rowObject.setTimeAreaMethod((String) aValue);
        } else if (4 == column) {
            rowObject.setTimeAreaCurve((String) aValue);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        RoutingParameterRow rowObject = (RoutingParameterRow) rows.get(row);
        // Columns past 4 fall through to null.
        if (0 == column) {
            return rowObject.getName();
        } else if (1 == column) {
            return rowObject.getTimeOfConcentration();
        } else if (2 == column) {
            return rowObject.getStorageCoefficient();
        } else if (3 == column) {
            return rowObject.getTimeAreaMethod();
        } else if (4 == column) {
            return rowObject.getTimeAreaCurve();
        }
        return null;
    }

    @Override
    public boolean isCellChanged(final int row, final int column) {
        RoutingParameterRow rowObject = (RoutingParameterRow) rows.get(row);
        // The name column never counts as changed, so it is never highlighted for an edit.
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return rowObject.isTimeOfConcentrationChanged();
        } else if (2 == column) {
            return rowObject.isStorageCoefficientChanged();
        } else if (3 == column) {
            return rowObject.isTimeAreaMethodChanged();
        } else if (4 == column) {
            return rowObject.isTimeAreaCurveChanged();
        }
        return true;
    }

    /** The time-area curve is edited only when the time-area method is not the default one. */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Columns 1 to 3 are always editable. Column 4 is editable only when the row's time-area
        // method maps to a type other than DEFAULT, so setting the method back to the default
        // locks the curve without clearing it.
        if (column == 0) {
            return false;
        }
        if (column != 4) {
            return true;
        }
        String method = ((RoutingParameterRow) rows.get(row)).getTimeAreaMethod();
        return DiscretizationType.fromLabel(method) != DiscretizationType.DEFAULT;
    }
}
