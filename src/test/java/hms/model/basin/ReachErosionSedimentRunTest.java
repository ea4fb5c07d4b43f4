/*
 * Runs a full simulation of a subbasin, reach, pond, outlet junction and sink with sediment
 * routing on, then sums each element's sediment load over all four grades and every period. The
 * helper reachLoads sets up its own global registry, project and preferences node, then registers
 * the gradation and pond tables. It opens the basin text, applies the sediment options and a day
 * of hourly rain, computes, and tears the global state down in its finally block. One test follows
 * the load down the chain and compares two rain depths; the other gives the reach a lag route and
 * expects the run to refuse to start.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's sediment pass: a subbasin's MUSLE load, split over the four grades by its gradation
 * curve, enters the kinematic wave reach below it, which carries by Engelund-Hansen what the
 * flow can and leaves the rest on its bed; the pond below traps part of what the reach delivers
 * (steady-state variable trap) and the outlet junction passes that on to the sink; more rain brings more load out of the reach.
 */
class ReachErosionSedimentRunTest {

	/**
	 * The subbasin names the "Soil" curve and the reservoir names "Pond SO" and "Pond ES";
	 * reachLoads creates tables under exactly these names, so they must change together.
	 */
	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: R-1",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0",
			"     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2",
			"     Erosion Control: 0.5", "     Gradation Curve Name: Soil", "     End Erosion:", "End:", "",
			"Reach: R-1", "     Downstream: Pond", "     Route: Kinematic Wave", "     Length: 5000",
			"     Slope: 0.001", "     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0",
			"     Route Sediment: Yes", "     Sediment Transport Potential: Engelund-Hansen",
			"     Sediment Route Method: None", "     Water Temperature: 15", "End:", "",
			"Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls",
			"     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES", "End:", "",
			"Junction: Outlet", "     Downstream: Sink-1", "End:", "", "Sink: Sink-1", "End:", "");

	/** The loads entering and leaving the reach over the run, for 3 hours of the rain (MM/HR). */
	private static double[] reachLoads(Path dir, double rain) throws Exception {
		// Uses the default basin text; the lag test passes an edited copy of BASIN through the
		// other overload instead.
		return reachLoads(dir, BASIN, rain);
	}

	/** The same of the basin given; null when the run does not start. */
	private static double[] reachLoads(Path dir, String text, double rain) throws Exception {
		// Needed because callers pass subdirectories such as "a" and "b" that do not exist yet, so
		// that two runs in one test do not share files.
		Files.createDirectories(dir);
		// A node named from System.nanoTime keeps this run's program settings apart from other
		// tests and from the real user preferences; the finally block removes it.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			// The stores must exist before createTable below, because every table is made through
			// the registry's paired data manager.
			ModelRegistry.initializeStores("P", new HashMap<>());
			TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
			// Cumulative percent finer rises from 10 to 100 as the diameter rises, reaching 100
			// only at the largest diameter.
			soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}),
					new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));
			table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 10000}, new double[] {0, 1000});
			table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
					new double[] {0, 10, 20, 100});
			Path file = dir.resolve("s.basin");
			// The text is written first because Basin.open reads the basin from this path.
			Files.writeString(file, text);
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			basin.getModelSettings().getSedimentSettings().readProperties(
					new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
			// SIMPLE_4 gives four grades, which is what the g < 4 loop that sums the loads
			// expects.
			basin.getModelSettings().getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
			Reach reach = (Reach) basin.getElement("R-1");
			Reservoir pond = (Reservoir) basin.getElement("Pond");
			pond.setSedimentMethod(SedimentMethodType.STEADY_STATE_VARIABLE_TRAP);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			// A one-day window at 60 minutes gives periods 1 to 24, the same bounds as both loops
			// in this method.
			precipitation.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 24; i++) {
				// Rain falls only in periods 3, 4 and 5; with rain = 10 that is 30 in all over the
				// day.
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? rain : 0.0);
			}
			Project2 run = new Project2(start, end, 60);
			// A nonzero result from compute means the run did not go ahead, and the method returns
			// null; the lag test relies on this.
			if (new SimulationCompute(basin, met, run, new RunOutputStore(dir.resolve("run.dss").toString())).compute() != 0) {
				return null;
			}
			SedimentLoadSeries in = sub.getSedimentLoad();
			SedimentLoadSeries out = reach.getSedimentLoad();
			SedimentLoadSeries released = pond.getSedimentLoad();
			SedimentLoadSeries outlet = basin.getElement("Outlet").getSedimentLoad();
			SedimentLoadSeries sink = basin.getElement("Sink-1").getSedimentLoad();
			// Slot 0 holds the subbasin, 1 the reach, 2 the pond's release, 3 the outlet junction
			// and 4 the sink; period 0 is never added because the loop starts at 1.
			double[] loads = new double[5];
			for (int i = 1; i <= 24; i++) {
				for (int g = 0; g < 4; g++) {
					loads[0] += in.getGrades().get(g).getValue(i);
					loads[1] += out.getGrades().get(g).getValue(i);
					loads[2] += released.getGrades().get(g).getValue(i);
					loads[3] += outlet.getGrades().get(g).getValue(i);
					loads[4] += sink.getGrades().get(g).getValue(i);
				}
			}
			return loads;
		} finally {
			// Runs even when compute throws, so the next test does not inherit this project or
			// model.
			ModelRegistry.clearProject(project);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	private static void table(String name, PairedDataType type, double[] x, double[] y) {
		TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
		table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
		// Elevation-storage tables get M against THOU M3; the only other type passed here,
		// storage-outflow, gets THOU M3 against M3/S.
		table.setUnits(type == PairedDataType.ELEVATION_STORAGE_TABLE ? "M" : "THOU M3",
				type == PairedDataType.ELEVATION_STORAGE_TABLE ? "THOU M3" : "M3/S", false);
	}

	@Test
	void subbasinErosionFeedsTheReachSediment(@TempDir Path dir) throws Exception {
		double[] low = reachLoads(dir.resolve("a"), 10.0);
		// The reach must deliver something but less than it received, since part stays on its bed.
		assertTrue(low[1] > 0.0 && low[1] < low[0], low[0] + " in, " + low[1] + " out");
		assertTrue(low[2] > 0.0 && low[2] < low[1], low[1] + " into the pond, " + low[2] + " released");
		// The tolerance is relative to the released load, so the equality check works at any load
		// size.
		assertEquals(low[2], low[3], 1e-9 * low[2], "the outlet junction passes on what the pond releases");
		assertEquals(low[2], low[4], 1e-9 * low[2], "the sink takes what the junction passes on");
		double[] high = reachLoads(dir.resolve("b"), 30.0);
		// Triple the rain depth in the same three hours must bring more load out of the reach.
		assertTrue(high[1] > low[1]);
	}

	/** A lag reach has no channel to carry sediment by: the run refuses to start (was a NullPointerException). */
	@Test
	void sedimentNeedsTheReachChannel(@TempDir Path dir) throws Exception {
		// A one-slot holder lets the lambda store the result; it starts non-null, so assertNull
		// proves that reachLoads returned null.
		double[][] loads = {{}};
		List<String> errors = ErrorLog.during(() -> loads[0] = reachLoads(dir,
				BASIN.replace("Route: Kinematic Wave", "Route: Lag" + System.lineSeparator() + "     Lag: 60"), 10.0));
		assertNull(loads[0]);
		// ErrorLog.during collects the messages logged while the call runs; the error must name
		// reach R-1.
		assertTrue(errors.contains("ERROR 41423: R-1"), errors.toString());
	}
}
