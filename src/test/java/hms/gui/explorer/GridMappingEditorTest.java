/*
 * Writes a two-by-two GeoTIFF, registers it as a roughness grid and drives its GridEditor: picking
 * the indexed mapping adds a second tab whose table has one row per distinct raster value. The
 * test fills the mapped values, applies the editor, saves, closes and reopens the project, then
 * reads the values from a fresh editor on the reloaded grid. Apply must come before the save, and
 * closing before opening makes the reload come from disk.
 */
package hms.gui.explorer;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.a.e.raster.TiffWriter;
import hms.copy.ProjectSaveTask;
import hms.core.spatial.ProjectionNames;
import hms.gui.combo.MappingBox;
import hms.gui.editor.RasterMappingPanel;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.mapping.MappingType;

import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid editor of a roughness grid held in a GeoTIFF: choosing the indexed mapping
 * opens the mapping tab, listing the file's raster values; the mapped values applied are kept in
 * the project's DSS file and shown again when the saved project is opened again.
 */
class GridMappingEditorTest {

    @Test
    void indexedMappingTableIsEditedAppliedAndReopened(@TempDir Path dir) throws Exception {
        // A node named by the current nanosecond time keeps this test's settings apart; it is
        // removed in the finally block.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            Project created = manager.createProject("Grids", dir.toString(), "");
            // Two columns and two rows of 100-unit cells; the negative dy makes rows run downward
            // from the origin.
            GridDefinition definition = GridDefinition.builder().setOriginX(1000).setOriginY(2000).setDx(100)
                    .setDy(-100).setNx(2).setNy(2).setCrs(ProjectionNames.toWkt(5070)).build();
            String tif = dir.resolve("n.tif").toString();
            try (TiffWriter writer = TiffWriter.create(tif)) {
                // The cells hold 3, 1, 2, 1, so the distinct values are 1, 2 and 3; the repeated 1
                // yields one row, which the three-row check relies on.
                writer.write(FloatRaster.builder().setGrid(definition).setBands(1)
                        .setData(new float[] {3, 1, 2, 1}).setNoData(-9999f).build());
            }
            GridData2 grid = GridData2.builder().setName("Channel n").setType(GridType.ROUGHNESS)
                    .setDataSource(new ChangeNotifier(tif)).build();
            // Putting the grid in the record store makes it part of the project that the save
            // writes.
            ModelRegistry.getRecordStore().putGrid(grid);

            GridEditor editor = new GridEditor(grid);
            JTabbedPane tabs = find(editor, JTabbedPane.class);
            assertEquals(1, tabs.getTabCount());
            find(editor, MappingBox.class).setSelectedItem(MappingType.INDEXED);
            assertEquals(2, tabs.getTabCount());
            JTable table = find((Container) tabs.getComponentAt(1), JTable.class);
            // Rows are the distinct values ascending: row 0 holds 1 and row 2 holds 3.
            assertEquals(3, table.getRowCount());
            assertEquals(1, table.getValueAt(0, 0));
            assertEquals(3, table.getValueAt(2, 0));
            // Values go into the second column as strings, and the reopened table must show the
            // same strings.
            table.setValueAt("0.035", 0, 1);
            table.setValueAt("0.05", 1, 1);
            table.setValueAt("0.1", 2, 1);
            editor.apply();
            // The save runs on this thread through call, so its files exist when it returns 0.
            assertEquals(0, new ProjectSaveTask(manager, false, "Grids", "Grids").call());

            // Closing first means the grid found after opening is read from the saved files, not
            // the object still in memory.
            manager.setProject(null);
            manager.openProject(new File(created.projectFileName()), new HashMap<>());
            GridEditor reopened = new GridEditor(ModelRegistry.getRecordStore().findGrid("Channel n", GridType.ROUGHNESS));
            JTabbedPane again = find(reopened, JTabbedPane.class);
            // The mapping tab is expected at index 1 without choosing INDEXED again, so the
            // reloaded grid must already carry the indexed mapping.
            RasterMappingPanel mapping = (RasterMappingPanel) again.getComponentAt(1);
            JTable shown = find(mapping, JTable.class);
            assertEquals("0.035", shown.getValueAt(0, 1));
            assertEquals("0.1", shown.getValueAt(2, 1));
        } finally {
            manager.setProject(null);
            node.removeNode();
        }
    }
}
