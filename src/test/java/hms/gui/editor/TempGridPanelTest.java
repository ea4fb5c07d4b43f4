package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.ModelEvent;
import hms.model.ProjectManager;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.snow.SnowMethod;
import hms.model.met.snow.TemperatureIndexModel;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The temperature-grid tab of a met model with the gridded temperature index snow method: it
 * lists "no grid" and the project's temperature grids, shows the model's grid and shift (minutes
 * shown as hours), and Apply writes the choice back ("no grid" as an empty name, hours as minutes).
 */
class TempGridPanelTest {

    @Test
    void showsAndAppliesTheTemperatureGridAndShift(@TempDir Path dir) throws Exception {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            assertNotNull(manager.createProject("Snowy", dir.toString(), ""));
            GridManager grids = ModelRegistry.getDataStore();
            grids.putGrid(new DataEntry("Temp B", "", GridType.TEMPERATURE, grids));
            grids.putGrid(new DataEntry("Temp A", "", GridType.TEMPERATURE, grids));
            grids.putGrid(new DataEntry("Precip", "", GridType.PRECIPITATION, grids));

            MetModel met = new MetModel("Met 1");
            TemperatureIndexModel snow = new TemperatureIndexModel();
            snow.setGridName("Temp B");
            snow.setGridShift(120);
            met.setSnowMethod(SnowMethod.GRIDDED_TEMPERATURE_INDEX, snow);

            TempGridPanel panel = new TempGridPanel(met);
            String none = Messages.getString("GridTempIndex_NoGrid");
            assertEquals(3, panel.gridCombo.getItemCount());
            assertEquals(none, panel.gridCombo.getItemAt(0));
            assertEquals("Temp B", panel.gridCombo.getSelectedItem());
            assertEquals(2, panel.shiftSpinner.getValue());
            assertTrue(panel.gridCombo.isEnabled());
            assertFalse(panel.shouldApply(ModelEvent.APPLY));

            // A grid chosen in the model shows in the combo once the event thread has run.
            snow.setGridName("Temp A");
            flush();
            assertEquals("Temp A", panel.gridCombo.getSelectedItem());

            panel.gridCombo.setSelectedItem(none);
            panel.shiftSpinner.setValue(-3);
            assertTrue(panel.shouldApply(ModelEvent.APPLY));
            assertTrue(panel.apply());
            assertEquals("", snow.getGridName());
            assertEquals(-180, snow.getGridShift());
            panel.close();
        } finally {
            manager.setProject(null);
            try {
                node.removeNode();
            } catch (Exception e) {
                // the preferences node of the test only
            }
        }
    }

    private static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }
}
