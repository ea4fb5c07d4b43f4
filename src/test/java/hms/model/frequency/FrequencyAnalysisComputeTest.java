package hms.model.frequency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.gui.results.ResultViews;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A frequency analysis of two ordinates, the 10% and the 1% storm each computed by its run, gives
 * each element its peak flow at each probability (the rarer storm the larger flow), is saved
 * with the project and read back on open, and its curves show in the results table.
 */
class FrequencyAnalysisComputeTest {

    private static final String BASIN_FILE = String.join(System.lineSeparator(),
            "Basin: Upper", "     Unit System: 2", "End:", "",
            "Subbasin: S-1", "     Area: 10", "     Downstream: Outlet", "End:", "",
            "Junction: Outlet", "End:", "");

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    @AfterEach
    void close() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    @Test
    void ordinatesComputeSaveAndReadBack() throws Exception {
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
        Project project = manager.createProject("Alpha", dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        storm(project, "Ten", 10.0, 1.0);
        storm(project, "Hundred", 1.0, 1.8);

        FrequencyAnalysis analysis = project.getFrequencyAnalysisManager().createAnalysis("Flood curve");
        analysis.addOrdinate("Run Hundred", 1.0);
        analysis.addOrdinate("Run Ten", 10.0);
        assertEquals(0, analysis.compute());
        double[][] curve = analysis.getCurve("Outlet");
        assertArrayEquals(new double[] {10.0, 1.0}, curve[0], 1e-9);
        assertTrue(curve[1][0] > 0.0 && curve[1][1] > curve[1][0]);

        assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
        manager.setProject(null);
        Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        FrequencyAnalysis read = reopened.getFrequencyAnalysisManager().getAnalysis("Flood curve");
        assertEquals(List.of("Run Hundred - 1.0%", "Run Ten - 10.0%"),
                read.getOrdinates().stream().map(FrequencyOrdinate::getLabel).toList());
        assertEquals(0, read.compute());
        assertArrayEquals(curve[1], read.getCurve("Outlet")[1], 1e-9);

        ResultViews.FrequencyCurveFrame frame = new ResultViews.FrequencyCurveFrame(read, List.of("Outlet"));
        try {
            assertEquals(1, frame.getTableModel().getRowCount());
            assertEquals("1.0%", frame.getTableModel().getColumnName(2));
            assertEquals(String.format(java.util.Locale.ENGLISH, "%.2f", curve[1][1]), frame.getTableModel().getValueAt(0, 2));
        } finally {
            frame.dispose();
        }
    }

    /** A met model with a frequency storm of that exceedance probability, its depths scaled, and a run of it. */
    private static void storm(Project project, String name, double percent, double scale) throws Exception {
        MetModel met = project.createNewMet(name, "", false).getModel();
        met.setUnitSystem(2);
        met.addBasin("Upper");
        FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
        storm.setExceedenceFrequency(new HecDouble(percent));
        storm.setStormSize(new HecDouble(10.0));
        storm.setTotalDuration(new HecDouble(360));
        storm.setTimeInterval(new HecDouble(60));
        storm.setPercentBeforePeakRainfall(new HecDouble(50));
        double[] depths = {10, 14, 17, 22, 28, 34, 38, 45, 50, 55, 60, 63, 66, 70, 75};
        for (int i = 0; i < depths.length; i++) {
            storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i] * scale));
        }
        Run run = project.getRunManager().createRun("Run " + name);
        run.setBasinName("Upper");
        run.setMetName(name);
        run.setControlName("Jan");
    }
}
