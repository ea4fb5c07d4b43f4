/*
 * Checks that an MCungeTable built over hand-made reach rows follows the rename and removal of an
 * elevation-area table in the project's point store. Of the three rows, one names the table
 * exactly, one names it in upper case and one names another table. The rename must rewrite the
 * first two rows only, and the removal must set them to TableOptions.NONE while the third keeps
 * its value. The column's drop-down is also checked to list NONE first.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hms.gui.components.table.CellEditor;
import hms.gui.widget.SearchableComboBox;
import hms.model.ProjectManager;
import hms.model.data.DataCatalog;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ComboBoxModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin-wide Muskingum-Cunge table of a new project follows the project's paired-data
 * catalog: renaming an elevation-area table rewrites the cells that name it (in any case) and the
 * column's drop-down; removing it sets those cells to "no table".
 */
class BasinFrameMCungeTableTest {

    /**
     * Index of the elevation-area table name in a 24-slot row; reach() writes it and the
     * assertions read it back.
     */
    private static final int AREA_COLUMN = 20;

    @Test
    void catalogRenameAndRemoveRewriteTheReachCells(@TempDir Path dir) {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            assertNotNull(manager.createProject("Creek", dir.toString(), ""));
            DataCatalog catalog = ModelRegistry.getPointStore();
            PairedData area = catalog.addRecord("Pool A", "", PairedDataType.ELEVATION_AREA_TABLE);
            assertNotNull(area);
            String oldName = area.getFullName();

            List<Object[]> rows = new ArrayList<>();
            rows.add(reach("Reach-1", oldName));
            // The upper-case copy checks that matching the old name ignores case.
            rows.add(reach("Reach-2", oldName.toUpperCase()));
            rows.add(reach("Reach-3", "Other pool"));
            MCungeTableModel model = new MCungeTableModel(ModelRegistry.getProject().getUnitSystem(), rows);
            // The table is built before the rename, so its elevation-area column has a cell editor
            // whose choices can be read afterwards.
            MCungeTable table = new MCungeTable(model);

            // The renamed record must be non-null, since its full name is what the matching cells
            // are expected to hold.
            PairedData renamed = catalog.updateRecordName(oldName, "Pool B", PairedDataType.ELEVATION_AREA_TABLE);
            assertNotNull(renamed);
            assertEquals(renamed.getFullName(), model.getValueAt(0, AREA_COLUMN));
            assertEquals(renamed.getFullName(), model.getValueAt(1, AREA_COLUMN));
            assertEquals("Other pool", model.getValueAt(2, AREA_COLUMN));
            ComboBoxModel<?> choices = ((SearchableComboBox<?>) ((CellEditor) table
                    .getColumn(MCungeTable.ELEV_AREA_FUNCTION).getCellEditor()).getEditorComponent()).getModel();
            assertEquals(TableOptions.NONE, choices.getElementAt(0));

            // removeRecord must return 0 here, and only then are the cells checked for NONE.
            assertEquals(0, catalog.removeRecord(renamed.getFullName(), PairedDataType.ELEVATION_AREA_TABLE));
            assertEquals(TableOptions.NONE, model.getValueAt(0, AREA_COLUMN));
            assertEquals(TableOptions.NONE, model.getValueAt(1, AREA_COLUMN));
            assertEquals("Other pool", model.getValueAt(2, AREA_COLUMN));
        } finally {
            manager.setProject(null);
            // A failure removing the node is swallowed, so cleanup cannot replace the test's own
            // result.
            try {
                node.removeNode();
            } catch (Exception e) {
                // the preferences node of the test only
            }
        }
    }

    private static Object[] reach(String name, String areaTable) {
        // Only the name and the area column are filled; the other 22 slots stay null.
        Object[] row = new Object[24];
        row[0] = name;
        row[AREA_COLUMN] = areaTable;
        return row;
    }
}
