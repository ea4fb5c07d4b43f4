/*
 * Runs a full simulation of a basin file with a subbasin, a reach, a reservoir and a junction. The
 * reservoir's sediment-method lines are spliced into the file by format, and the test measures the
 * share of the reach's sediment load that the pond keeps. trappedShare installs a fresh model on
 * its own preferences node, registers the tables, computes the run, and sums loads over 24 hourly
 * periods and four classes. It then clears the registry, the model and the node in finally. The
 * tests compare Brune's closed form, a share that grows with pool capacity, a stopped run reported
 * as NaN, and a written basin that reads back the Brune trap.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ModelException;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.reservoir.BruneVariableTrapSediment;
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
 * A reservoir's trap-efficiency method, named in its basin-file block, keeps part of the load a
 * run brings into it (MUSLE erosion of a subbasin carried down a reach): by Brune's curve of the
 * capacity to annual inflow ratio, and by Chen's 1 - exp(-w A / Q); a bigger pool traps more.
 */
class ReservoirTrapEfficiencyRunTest {

	/**
	 * The single %s in the reservoir block receives the method lines. The subbasin's Modified USLE
	 * erosion, with gradation curve Soil, and the reach's Engelund-Hansen transport produce the
	 * load that reaches the pond.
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
			"     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES", "%s", "End:", "",
			"Junction: Outlet", "End:", "");

	/**
	 * The share of the load entering the pond that it keeps, its storage at 10000 m the given one;
	 * NaN when the run stops on an error.
	 */
	private static double trappedShare(Path dir, String method, double storage) throws Exception {
		// Each call gets its own directory, so the runs named a, b and c write to separate files.
		Files.createDirectories(dir);
		// A node name built from nanoTime keeps each call's preferences apart; the node is removed
		// in finally.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			// This is the gradation curve the subbasin block names Soil: percent finer against
			// diameter.
			TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
			soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}),
					new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));
			// Elevation runs from 100 to 10000 against storage from 0 to the given value, so 5050,
			// halfway up, holds half of it. A storage of 1000 gives the 500 used as C in the Brune
			// test.
			table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 10000}, new double[] {0, storage});
			table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
					new double[] {0, 10, 20, 100});
			Path file = dir.resolve("s.basin");
			Files.writeString(file, BASIN.formatted(method));
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			// Routing is switched on through a property entry, and the four-class scale set next
			// is what the summing loop's g < 4 relies on.
			basin.getModelSettings().getSedimentSettings().readProperties(
					new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
			basin.getModelSettings().getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
			Reach reach = (Reach) basin.getElement("R-1");
			Reservoir pond = (Reservoir) basin.getElement("Pond");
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
			// Rain falls only in periods 3 to 5, at 20 each; period 0 is left as the window start.
			for (int i = 1; i <= 24; i++) {
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? 20.0 : 0.0);
			}
			Project2 run = new Project2(start, end, 60);
			try {
				assertEquals(0, new SimulationCompute(basin, met, run,
						new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			} catch (ModelException e) {
				return Double.NaN;
			}
			// in sums the reach's outgoing load, which feeds the pond, and out sums the pond's
			// load, both over periods 1 to 24 and all four classes.
			double in = 0.0;
			double out = 0.0;
			for (int i = 1; i <= 24; i++) {
				for (int g = 0; g < 4; g++) {
					in += reach.getSedimentLoad().getGrades().get(g).getValue(i);
					out += pond.getSedimentLoad().getGrades().get(g).getValue(i);
				}
			}
			assertTrue(in > 0.0, "no load into the pond");
			// For example, in = 200 and out = 50 give a kept share of 0.75.
			return 1.0 - out / in;
		} finally {
			// The project is cleared before the model is unset and the node removed, which is the
			// reverse of setup.
			ModelRegistry.clearProject(project);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/**
	 * Same table helper as in the steady-state trap test: metres against thousand m3 for
	 * elevation-storage, thousand m3 against m3/s for storage-outflow.
	 */
	private static void table(String name, PairedDataType type, double[] x, double[] y) {
		TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
		table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
		table.setUnits(type == PairedDataType.ELEVATION_STORAGE_TABLE ? "M" : "THOU M3",
				type == PairedDataType.ELEVATION_STORAGE_TABLE ? "THOU M3" : "M3/S", false);
	}

	@Test
	void bruneTrapsByTheCapacityInflowRatio(@TempDir Path dir) throws Exception {
		// These are the Brune settings: elevation at capacity 5050, an annual inflow volume of
		// 10000, and constants A and B.
		String brune = String.join(System.lineSeparator(), "     Sediment Method: Brune Variable Trap",
				"     Elevation At Capacity: 5050", "     Annual Inflow Volume: 10000", "     Constant A: 100",
				"     Constant B: 6");
		double small = trappedShare(dir.resolve("a"), brune, 1000.0);
		// C / I = 500 / 10000 = 0.05
		assertEquals(1.0 - 2.0 * Math.exp(-6.0 * Math.pow(0.05, 0.35)), small, 1e-9);
		// A storage of 10000 puts 5000 at elevation 5050, giving C / I = 0.5, so the pond must
		// keep more than with 0.05.
		assertTrue(trappedShare(dir.resolve("b"), brune, 10000.0) > small);
		// a capacity above the elevation-storage table stops the run
		assertTrue(Double.isNaN(trappedShare(dir.resolve("c"), brune.replace("5050", "20000"), 1000.0)));
	}

	@Test
	void savedBasinKeepsTheBruneTrap(@TempDir Path dir) throws Exception {
		// Registering a project here gives Basin.open the registry it reads from.
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			Path file = dir.resolve("s.basin");
			// Only Constant B is given; the other Brune settings stay at whatever the method
			// defaults to.
			Files.writeString(file, BASIN.formatted(String.join(System.lineSeparator(),
					"     Sediment Method: Brune Variable Trap", "     Constant B: 6")));
			Path saved = dir.resolve("saved.basin");
			// write returns 0 on success. The saved file is then opened again, so the method type
			// and B must both survive the round trip.
			assertEquals(0, Basin.open(file.toString(), dir.toString(), null, false, false).write(saved.toString()));
			Reservoir pond = (Reservoir) Basin.open(saved.toString(), dir.toString(), null, false, false)
					.getElement("Pond");
			BruneVariableTrapSediment trap = assertInstanceOf(BruneVariableTrapSediment.class, pond.getSediment());
			assertEquals(6.0, trap.getConstantB().value());
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	@Test
	void chenTrapsMoreInABiggerPool(@TempDir Path dir) throws Exception {
		String chen = "     Sediment Method: Chen Variable Trap";
		// Storage at the top of the table rises a hundredfold, which makes the elevation-storage
		// slope, and so A, a hundred times larger. Both shares must still lie strictly between 0
		// and 1.
		double small = trappedShare(dir.resolve("a"), chen, 1000.0);
		double big = trappedShare(dir.resolve("b"), chen, 100000.0);
		assertTrue(small > 0.0 && small < big && big < 1.0, small + " then " + big);
	}
}
