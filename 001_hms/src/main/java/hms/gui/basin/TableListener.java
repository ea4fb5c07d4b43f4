/*
 * Keeps an MCungeTable in step with the paired-data catalog. When the catalog adds, removes or
 * renames a table of one of the five types the table uses, the matching column's drop-down is
 * rebuilt. On removal or rename, the cell values that name that table are rewritten as well. Data
 * of any other type is ignored, because no branch matches it.
 */
package hms.gui.basin;

import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

/**
 * Its three PairedDataEditor callbacks dispatch on the data's type to the column that lists that
 * type.
 */
class TableListener extends PairedDataEditor {

    /**
     * The table whose editors and cells are updated. It is set once in the constructor and never
     * reassigned.
     */
    final MCungeTable owner;

    TableListener(MCungeTable dialog, DataCatalog store) {
        super(store);
        owner = dialog;
    }

    /**
     * An addition only needs a new drop-down list, because no cell can yet name the new table.
     */
    @Override
    public void addPairedData(PairedData data) {
        if (data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTable.CROSS_SECTION_TABLE, PairedDataType.DISTANCE_ELEVATION_TABLE);
        } else if (data.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_DISCHARGE_FUNCTION, PairedDataType.STAGE_FLOW_TABLE);
        } else if (data.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_AREA_FUNCTION, PairedDataType.ELEVATION_AREA_TABLE);
        } else if (data.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_WIDTH_FUNCTION, PairedDataType.ELEVATION_WIDTH_TABLE);
        } else if (data.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_PERIMETER_FUNCTION, PairedDataType.ELEVATION_PERIMETER_TABLE);
        }

    }

    @Override
    public void removePairedData(PairedData data) {
        if (data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTable.CROSS_SECTION_TABLE, PairedDataType.DISTANCE_ELEVATION_TABLE);
            // The numbers 18 to 22 are model column indices passed straight to
            // replaceValuesInColumn, while the drop-downs are found by header. Any change to the
            // model's column layout must update these numbers along with it.
            owner.replaceValuesInColumn(data.getFullName(), TableOptions.NONE, 18);
        } else if (data.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_DISCHARGE_FUNCTION, PairedDataType.STAGE_FLOW_TABLE);
            owner.replaceValuesInColumn(data.getFullName(), TableOptions.NONE, 19);
        } else if (data.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_AREA_FUNCTION, PairedDataType.ELEVATION_AREA_TABLE);
            owner.replaceValuesInColumn(data.getFullName(), TableOptions.NONE, 20);
        } else if (data.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_WIDTH_FUNCTION, PairedDataType.ELEVATION_WIDTH_TABLE);
            owner.replaceValuesInColumn(data.getFullName(), TableOptions.NONE, 21);
        } else if (data.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_PERIMETER_FUNCTION, PairedDataType.ELEVATION_PERIMETER_TABLE);
            owner.replaceValuesInColumn(data.getFullName(), TableOptions.NONE, 22);
        }
    }

    @Override
    public void replacePairedData(String oldName, PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTable.CROSS_SECTION_TABLE, PairedDataType.DISTANCE_ELEVATION_TABLE);
            // The old name is matched as given, while the new name comes from the data's
            // getFullName, the same form that the rebuilt drop-down lists.
            owner.replaceValuesInColumn(oldName, pairedData.getFullName(), 18);
        } else if (pairedData.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_DISCHARGE_FUNCTION, PairedDataType.STAGE_FLOW_TABLE);
            owner.replaceValuesInColumn(oldName, pairedData.getFullName(), 19);
        } else if (pairedData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_AREA_FUNCTION, PairedDataType.ELEVATION_AREA_TABLE);
            owner.replaceValuesInColumn(oldName, pairedData.getFullName(), 20);
        } else if (pairedData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_WIDTH_FUNCTION, PairedDataType.ELEVATION_WIDTH_TABLE);
            owner.replaceValuesInColumn(oldName, pairedData.getFullName(), 21);
        } else if (pairedData.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTable.ELEV_PERIMETER_FUNCTION, PairedDataType.ELEVATION_PERIMETER_TABLE);
            owner.replaceValuesInColumn(oldName, pairedData.getFullName(), 22);
        }
    }

}
