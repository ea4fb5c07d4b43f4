package hms.gui.grid.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ErrorLog;
import hms.gui.combo.MappingBox;
import hms.gui.widgets.ValueField;
import hms.model.ProjectManager;
import hms.model.data.GridEntryType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.mapping.MappingType;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid editor of a roughness grid held in a GeoTIFF file: choosing the indexed
 * mapping gives the grid an indexed file source at once; giving the grid another entry type in the
 * record store (a DSS record) makes the editor follow the new item, rebuild its panels (a DSS grid
 * has no mapping row) and ask its tab to lay them out again. A precipitation-frequency grid's scale
 * factor that is no number is reported when the units are saved.
 */
class DataGridEditorTest {

    @Test
    void mappingIsStoredAndEditorFollowsNewEntryType(@TempDir Path dir) throws Exception {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            manager.createProject("Grids", dir.toString(), "");
            GridData2 grid = GridData2.builder().setName("Channel n").setType(GridType.ROUGHNESS)
                    .setDataSource(new ChangeNotifier(dir.resolve("n.tif").toString())).build();
            ModelRegistry.getRecordStore().putGrid(grid);

            GridPropertiesPanel panel = new GridPropertiesPanel(grid);
            List<String> events = new ArrayList<>();
            panel.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

            MappingBox mapping = find(panel.getComponents());
            assertEquals(MappingType.NONE, mapping.getMappingType());
            mapping.setSelectedItem(MappingType.INDEXED);
            assertEquals(MappingType.INDEXED, grid.getSource().getMappingType());

            ModelRegistry.getRecordStore().putDerivedGrid(grid, GridEntryType.EXTERNAL_DSS,
                    dir.resolve("n.dss").toString());
            GridRecord record = assertInstanceOf(GridRecord.class, panel.grid);
            assertEquals("Channel n", record.getName3());
            assertSame(record, ModelRegistry.getRecordStore().findGrid("Channel n", GridType.ROUGHNESS));
            assertTrue(events.contains("Refresh"));
            assertFalse(Arrays.stream(panel.getComponents()).anyMatch(MappingBox.class::isInstance));
        } finally {
            manager.setProject(null);
            node.removeNode();
        }
    }

    @Test
    void scaleFactorThatIsNoNumberIsReported(@TempDir Path dir) throws Exception {
        GridData2 grid = GridData2.builder().setName("Storm").setType(GridType.PRECIPITATION_FREQUENCY)
                .setDataSource(new ChangeNotifier(dir.resolve("p.tif").toString())).build();
        UnitMappingPanel panel = new UnitMappingPanel(grid);
        ValueField scale = (ValueField) Arrays.stream(panel.getComponents()).filter(ValueField.class::isInstance)
                .findFirst().orElseThrow();
        scale.setText("x");
        List<String> errors = ErrorLog.during(() -> {
            panel.save();
            return null;
        });
        assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 10647")), errors.toString());
    }

    private static MappingBox find(Component[] components) {
        return (MappingBox) Arrays.stream(components).filter(MappingBox.class::isInstance).findFirst()
                .orElseThrow();
    }
}
