/*
 * Checks a sediment run from the basin file to the reach outflow. reachLoad sets up a model, a
 * project, its stores and a soil gradation table. It then opens the basin text with sediment
 * routing on, rains on S-1 for three hours and sums the four grade loads leaving R-1. The test
 * compares three runs against one base run: more rain must bring more load, and a coarser soil
 * less.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run of a basin file that turns sediment on in its Basin block: a subbasin's MUSLE load enters
 * a reach that carries it by Toffaleti; more rain brings more load out of the reach, and a finer
 * gradation of the eroded soil (more sand, less gravel) more of it in suspension through the reach.
 */
class ToffaletiRunTest {

	/**
	 * The SIMPLE_4 scale gives the four grade classes that reachLoad sums as indices 0 to 3. The
	 * gradation curve name Soil matches the table that reachLoad creates before it opens the
	 * basin.
	 */
	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
			"     End Sediment Grade Scale:", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: R-1",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0",
			"     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2",
			"     Erosion Control: 0.5", "     Gradation Curve Name: Soil", "     End Erosion:", "End:", "",
			"Reach: R-1", "     Downstream: Outlet", "     Route: Kinematic Wave", "     Length: 5000",
			"     Slope: 0.001", "     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0",
			"     Route Sediment: Yes", "     Sediment Transport Potential: Toffaleti",
			"     Sediment Route Method: None", "     Water Temperature: 15", "End:", "",
			"Junction: Outlet", "End:", "");

	/** The load leaving the reach over the run, for 3 hours of the rain (MM/HR) on the soil. */
	private static double reachLoad(Path dir, double rain, double[] percentFiner) throws Exception {
		Files.createDirectories(dir);
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			// The Soil table is made before Basin.open because the subbasin's erosion block names
			// it as its gradation curve.
			TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
			// The four diameters pair with the caller's cumulative percent finer. The fine soil
			// {10, 40, 95, 100} puts 55 % between 0.0625 and 2 and 5 % above 2. The coarse soil
			// {2, 10, 40, 100} puts 30 % and 60 % there.
			soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}), new HecDoubleArray(percentFiner));
			Path file = dir.resolve("s.basin");
			Files.writeString(file, BASIN);
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			precipitation.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 24; i++) {
				// Rain falls only in periods 3, 4 and 5. With no initial loss and a constant rate
				// of 4, rain of 10 leaves 6 of excess each hour and rain of 30 leaves 26.
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? rain : 0.0);
			}
			assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 60),
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			SedimentLoadSeries out = basin.getElement("R-1").getSedimentLoad();
			double load = 0.0;
			// Periods 1 to 24 are summed over all four grades, and index 0, the window's start, is
			// left out.
			for (int i = 1; i <= 24; i++) {
				for (int g = 0; g < 4; g++) {
					load += out.getGrades().get(g).getValue(i);
				}
			}
			return load;
		} finally {
			// Cleanup runs in reverse order of setup, so no project, model or preferences node
			// carries over into the next call.
			ModelRegistry.clearProject(project);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void loadFollowsTheFlowAndTheGradation(@TempDir Path dir) throws Exception {
		double[] fine = {10.0, 40.0, 95.0, 100.0};
		// Each run gets its own subdirectory, so the project files and run.dss of one run never
		// share a path with another's.
		double low = reachLoad(dir.resolve("a"), 10.0, fine);
		assertTrue(low > 0.0, "" + low);
		assertTrue(reachLoad(dir.resolve("b"), 30.0, fine) > low);
		// Uses the same rain as the base run but a coarser soil, only 10 % finer than 0.0625
		// against 40 %, so less load must leave the reach.
		assertTrue(reachLoad(dir.resolve("c"), 10.0, new double[] {2.0, 10.0, 40.0, 100.0}) < low);
	}
}
