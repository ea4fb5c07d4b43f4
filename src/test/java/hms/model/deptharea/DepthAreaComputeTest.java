/*
 * Builds a project through ProjectManager on a private preferences node, with a basin text file,
 * an hourly one-day control, a run, and a met model holding a frequency storm with TP-40
 * reduction. The run is computed first at storm size 1, and then DepthAreaComputeTask computes the
 * analysis for Middle and Outlet. The run is then recomputed with the storm size set to each
 * point's drainage area, and its peaks are compared with the analysis's. The AfterEach method
 * clears the project, the registry model and the preferences node.
 */
package hms.model.deptharea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ResultListener;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.RainfallType;
import hms.model.project.ControlHandle;
import hms.model.project.Project2;
import hms.tasks.DepthAreaComputeTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A depth-area analysis computes its run once for each of its elements with the frequency storm
 * sized to the drainage area above it: two subbasins of 100 KM2 in series, the upstream junction
 * takes the storm of 100 KM2 and the outlet that of 200 KM2, reduced more by TP-40.
 */
class DepthAreaComputeTest {

    /**
     * Middle drains S-1 alone, 100, while Outlet drains S-1 through Middle plus S-2, 100 + 100 =
     * 200; the unit system here matches the one set on the met model.
     */
    private static final String BASIN_FILE = String.join(System.lineSeparator(),
            "Basin: Upper", "     Unit System: 2", "End:", "",
            "Subbasin: S-1", "     Area: 100", "     Downstream: Middle", "End:", "",
            "Junction: Middle", "     Downstream: Outlet", "End:", "",
            "Subbasin: S-2", "     Area: 100", "     Downstream: Outlet", "End:", "",
            "Junction: Outlet", "End:", "");

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    /**
     * Clears the project, then the registry model, then removes the preferences node, so no static
     * state or stored preference outlives the test.
     */
    @AfterEach
    void close() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    @Test
    void eachPointComputesWithItsDrainageAreaAsStormArea() throws Exception {
        // A name built from System.nanoTime keeps this node apart from any other test's node.
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
        Project project = manager.createProject("Alpha", dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        // Replaces the basin file that createNewBasin made with the text above, before the basin
        // is acquired.
        Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        FrequencyHypotheticalMethod storm = (FrequencyHypotheticalMethod) met.setPrecipMethod(PrecipMethod.FREQ_HYPOTHETICAL);
        storm.setDepthAreaReductionMethod(RainfallType.TP_40_TP_49);
        storm.setStormSize(new HecDouble(1.0));
        storm.setTotalDuration(new HecDouble(360));
        storm.setTimeInterval(new HecDouble(60));
        storm.setPercentBeforePeakRainfall(new HecDouble(50));
        // Depths rising with duration, paired by index with DURATIONS_MINUTES.
        double[] depths = {10, 14, 17, 22, 28, 34, 38, 45, 50, 55, 60, 63, 66, 70, 75};
        for (int i = 0; i < depths.length; i++) {
            storm.setDepth(FrequencyHypotheticalMethod.DURATIONS_MINUTES[i], new HecDouble(depths[i]));
        }
        DepthAreaAnalysisManager analyses = project.getDepthAreaAnalysisManager();
        analyses.createAnalysis("DA 1");
        DepthAreaAnalysis analysis = analyses.getAnalysis("DA 1", false);
        analysis.setRunName("Run 1");
        analysis.addElement("Middle");
        analysis.addElement("Outlet");

        BasinModel model = project.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            assertEquals(0, run.compute());
            double own = peak(basin.getElement("Outlet").getOutflow());
            // while its points compute, the analysis has no results yet (the views would find none)
            boolean[] early = new boolean[1];
            // The listener ORs in hasResults at every result change it hears while the task runs;
            // if it stays false, results appeared only after every point was computed.
            new ResultListener(run) {
                @Override
                public void onResultChanged(Project2 window, boolean loaded) {
                    early[0] |= analysis.hasResults();
                }
            };
            assertEquals(0, new DepthAreaComputeTask("DA 1", true).call());
            assertTrue(!early[0] && analysis.hasResults());
            // the run's own results stay those of its own storm
            assertEquals(own, peak(basin.getElement("Outlet").getOutflow()), 1e-9);
            double middle = peak(analysis.getOutflow("Middle"));
            double outlet = peak(analysis.getOutflow("Outlet"));
            // The analysis leaves the storm size at the 1.0 that was set before it ran.
            assertEquals(1.0, storm.getStormSize().doubleValue(), 1e-9);

            // Recomputes the run at Middle's drainage area, 100, and its Middle peak must equal
            // the analysis's Middle peak.
            storm.setStormSize(new HecDouble(100.0));
            assertEquals(0, run.compute());
            assertEquals(peak(basin.getElement("Middle").getOutflow()), middle, 1e-9);
            double outletWithUpstreamArea = peak(basin.getElement("Outlet").getOutflow());
            // Recomputes at Outlet's area, 200, and the analysis's Outlet peak must match this
            // one.
            storm.setStormSize(new HecDouble(200.0));
            assertEquals(0, run.compute());
            assertEquals(peak(basin.getElement("Outlet").getOutflow()), outlet, 1e-9);
            // per unit area the outlet's peak is lower than with the upstream point's storm area
            assertTrue(outlet / 200.0 < outletWithUpstreamArea / 200.0);
            // Per unit of area, the outlet at 200 peaks below Middle at 100.
            assertTrue(outlet / 200.0 < middle / 100.0);
        } finally {
            model.release();
        }
    }

    /**
     * The largest value of the series; getAsDouble throws if the series holds no values.
     */
    private static double peak(TimeSeriesRecord outflow) {
        return Arrays.stream(outflow.getValues()).max().getAsDouble();
    }
}
