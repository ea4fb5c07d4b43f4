package hms.gui.reservoir.guidecurve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.TableEditor;
import hms.model.ProjectManager;
import hms.model.basin.reservoir.GuideCurveType;
import hms.model.basin.reservoir.ReservoirModel;
import hms.model.data.DataCatalog;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The guide curve rows of the reservoir editor (GuideCurvePanel): choosing the guide curve type
 * writes it to the reservoir at once and the rows follow it (elevation pattern row or storage
 * pattern row); the chosen pattern table reaches the reservoir on apply, and a pattern changed in
 * the reservoir shows in the field. Each row lists the project's patterns of its own type (the
 * catalog keeps elevation patterns too).
 */
class ReservoirEditorGuideCurveTest {

    @Test
    void typeAndPatternReachTheReservoir(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            assertNotNull(manager.createProject("Dam", dir.toString(), ""));
            DataCatalog catalog = ModelRegistry.getPointStore();
            catalog.addRecord("Pool Elevations", "", PairedDataType.ELEVATION_PATTERN);
            catalog.addRecord("Pool Storages", "", PairedDataType.STORAGE_PATTERN);

            ReservoirModel reservoir = new ReservoirModel();
            GuideCurvePanel panel = new GuideCurvePanel(reservoir);
            List<String> events = new ArrayList<>();
            panel.addPropertyChangeListener(e -> events.add(e.getPropertyName()));

            Component[] rows = panel.getComponents();
            assertEquals(6, rows.length);
            TableEditor elevation = (TableEditor) rows[4];
            assertSame(PairedDataType.ELEVATION_PATTERN, elevation.getOwner());
            assertEquals(List.of("Pool Elevations"), elevation.getTableNames());

            @SuppressWarnings("unchecked")
            JComboBox<String> type = (JComboBox<String>) rows[1];
            type.setSelectedItem(GuideCurveType.STORAGE.getDisplayName());
            assertEquals(GuideCurveType.STORAGE, reservoir.getGuideCurveType());
            assertEquals(List.of("Refresh"), events);

            TableEditor storage = (TableEditor) panel.getComponents()[4];
            assertSame(PairedDataType.STORAGE_PATTERN, storage.getOwner());
            assertFalse(panel.isModified());
            storage.setSelectedItem("Pool Storages");
            assertTrue(panel.isModified());
            assertEquals("", reservoir.getPattern());
            panel.apply();
            assertEquals("Pool Storages", reservoir.getPattern());

            reservoir.setPattern("");
            assertNull(storage.getValue());
            panel.dispose();
        } finally {
            manager.setProject(null);
            try {
                node.removeNode();
            } catch (Exception e) {
                // the preferences node of the test only
            }
        }
    }
}
