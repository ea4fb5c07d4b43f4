/*
 * Table model for subbasin surface rows, with four String columns in a fixed order: subbasin name,
 * initial surface, surface store and infiltration method. Each row is a SurfaceRow. getValueAt,
 * setValueAt and isFlagSet all map a column index to the same row property, and only the name
 * column is read-only.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.SurfaceParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurfaceTableModel extends BasinTableModel {
    SurfaceTableModel(TableContext ctx) {
        super(ctx);
    }

    @Override
    BoundaryType getBasinType() {
        return BoundaryType.NONE;
    }

    @Override
    void initColumns() {
        // The header order must match the column indexes 0 to 3 used by the accessors below; the
        // editor also looks columns up by these same texts.
        columnNames = new String[]{
            Messages.get("Global_DynamicSurface_Subbasin"),
            Messages.get("Global_DynamicSurface_InitialSurface"),
            Messages.get("Global_GriddedDynamicSurface_SurfaceStore"),
            Messages.get("USD_InfiltrationMethod_L")
        };
        columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);
    }

    @Override
    public boolean isFlagSet(int row, int column) {
        // Every record is cast to SurfaceRow, so records must hold only that type. Column 0 is
        // never flagged, and any index past 3 reports true.
        SurfaceRow bRow = (SurfaceRow) records.get(row);

        if (0 == column) {
            return false;
        } else if (1 == column) {
            return bRow.isInitialSurfaceFlagged();
        } else if (2 == column) {
            return bRow.isSurfaceStoreFlagged();
        } else if (3 == column) {
            return bRow.isInfiltrationFlagged();
        } else {
            return true;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column != 0;
    }

    /*
     * Gets the names of the parameters that the table supports.
     *
     */
    @Override
    public List<String> getChoices() {
        // Only the initial-storage key is offered, as a new mutable list on each call.
        return new ArrayList<>(List.of(
        SurfaceParameter.INITIAL_STORAGE.getKey(false)
        ));
    }


    @Override
    public Object getValueAt(int row, int column) {
        SurfaceRow bRow = (SurfaceRow) records.get(row);
        if (0 == column) {
            return bRow.getSubbasinName();
        } else if (1 == column) {
            return bRow.getInitialSurface();
        } else if (2 == column) {
            return bRow.getSurfaceStore();
        } else if (3 == column) {
            return bRow.getInfiltrationMethod();
        } else {
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Values are cast to String; writes to column 0 or to any column past 3 are ignored.
        SurfaceRow bRow = (SurfaceRow) records.get(row);
        if (1 == column) {
            bRow.setInitialSurface((String) aValue);
        } else if (2 == column) {
            bRow.setSurfaceStore((String) aValue);
        } else if (3 == column) {
            bRow.setInfiltrationMethod((String) aValue);
        }
    }

}
