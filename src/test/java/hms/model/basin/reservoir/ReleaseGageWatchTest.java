/*
 * Writes a basin file with one reservoir whose specified sediment release comes from the gage
 * named Load, and adds a sediment-load gage by that name to a fresh project. It then opens the
 * basin from that file. Before any write, the basin's last dependent-modified time is undefined;
 * writing three hourly values to the gage must make it defined. The registry model, project and
 * preferences node are cleared in finally.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A reservoir releasing the sediment load its gage recorded watches the gage
 * (ReservoirDataWatcher): new values of the gage mark the data the basin depends on as changed.
 */
class ReleaseGageWatchTest {

    /**
     * The Sediment Gage line names the gage the test adds before opening the basin.
     */
    private static final String BASIN = String.join(System.lineSeparator(), "Basin: B", "End:", "",
            "Reservoir: Pond", "     Route: Modified Puls", "     Sediment Method: Specified Release",
            "     Sediment Gage: Load", "End:", "");

    @Test
    void newValuesOfTheReleaseGageMarkTheBasinsDataChanged(@TempDir Path dir) throws Exception {
        // The nanoTime suffix gives each run its own preferences node, which is removed afterward.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            DataGage gage = ModelRegistry.getSeriesStore().addGage("Load", "", GageType.SEDIMENT_LOAD);
            gage.setIntervalValue(60, false);
            Path file = dir.resolve("s.basin");
            Files.writeString(file, BASIN);
            Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
            // Opening the basin alone must not mark its dependent data as changed.
            assertFalse(basin.getLastDependentModifiedTime().isDefined());
            TimeSeriesContainer series = new TimeSeriesContainer();
            series.values = new double[] {1, 2, 3};
            series.numberValues = 3;
            series.startTime = new HecTime("01Jan2020", "0000").value();
            series.interval = 60;
            series.units = "TONNES";
            series.type = "PER-CUM";
            // Three hourly cumulative values in TONNES; the write itself is what the basin has to
            // notice.
            gage.writeContainerValues(series, true);
            assertTrue(basin.getLastDependentModifiedTime().isDefined());
        } finally {
            // The project is cleared before the shared model is reset to null, which is the
            // reverse of the setup order.
            ModelRegistry.clearProject(project);
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }
}
