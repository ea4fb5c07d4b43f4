/*
 * Checks that a reach's sediment model, once it names a water temperature gage, marks its basin
 * modified when that gage changes. The test installs a registry model on a fresh preferences node,
 * opens a project and its data stores in a temporary folder, and adds temperature gage T. It then
 * writes and opens a basin file with one sediment-routing reach and reads the gage name into that
 * reach's sediment model. The finally block clears the project, the model and the preferences node
 * so later tests start clean.
 */
package hms.model.basin.sediment;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A reach's sediment model watches its water temperature gage (BasinChangeListener): a change of
 * the gage marks the basin modified.
 */
class TemperatureGageWatchTest {

    /**
     * The basin text is joined with the platform's line separator; element properties keep the
     * file's five-space indent.
     */
    private static final String BASIN = String.join(System.lineSeparator(), "Basin: B",
            "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4", "     End Sediment Grade Scale:",
            "End:", "", "Reach: R-1", "     Route: Kinematic Wave", "     Length: 5000", "     Slope: 0.001",
            "     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0", "     Route Sediment: Yes",
            "     Sediment Route Method: Linear Reservoir", "End:", "");

    @Test
    void aChangeOfTheTemperatureGageMarksTheModelChanged(@TempDir Path dir) throws Exception {
        // nanoTime gives each run its own node, which the finally block removes.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            DataGage gage = ModelRegistry.getSeriesStore().addGage("T", "", GageType.TEMPERATURE_GAGE);
            Path file = dir.resolve("s.basin");
            Files.writeString(file, BASIN);
            Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
            BasinModel model = ((Reach) basin.getElement("R-1")).getSedimentModel();
            List<PropertyEntry> records = new ArrayList<>();
            records.add(new PropertyEntry("WaterTemperatureGage", "T"));
            model.readProperties(records);
            // Reading the gage record leaves the basin unmodified; only the later edit of the gage
            // should change that.
            assertFalse(basin.isModified());
            gage.setDescription("river thermometer");
            assertTrue(basin.isModified());
        } finally {
            ModelRegistry.clearProject(project);
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }
}
