/*
 * Compares the half-hourly excess of a one-cell subbasin under a plain loss method with the excess
 * under its gridded form, whose grids hold the same values. excess writes a basin file that points
 * at a cell file from oneCell, creates a project and stores the grids through grids. It then runs
 * a two-hour simulation with 10 MM of rain each half hour and turns the outflow back into depth.
 * Each test runs the plain and gridded basins in separate subfolders and expects equal arrays.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.DataEntry;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gridded Green and Ampt and soil moisture accounting losses of a one-cell subbasin, their
 * grids holding the values of the plain method (the initial variable and the percent impervious
 * area from the loss's block), give the plain method's excess under 10 MM each half hour.
 */
public class GriddedLossRunTest {

	/**
	 * Keywords shared by the plain and gridded soil moisture accounting blocks, so both start from
	 * the same impervious area and initial storages.
	 */
	private static final String SMA = String.join("\n", "     Percent Impervious Area: 0",
			"     Initial Soil Storage Percent: 20", "     Initial Gw1 Storage Percent: 20", "     Initial Gw2 Storage Percent: 20");

	/** The project's one-cell grids (at cell 0, 0), given as name, type, units, value, kept in the folder. */
	public static void grids(Path dir, Object... grids) {
		// Every grid goes into the folder's one grids.dss file. The arguments are read four at a
		// time, so a count that is not a multiple of four ends in an index error. A value that is
		// not a Number, or a type that is not a GridType, ends in a cast error.
		String store = dir.resolve("grids.dss").toString();
		for (int i = 0; i < grids.length; i += 4) {
			// The pathname's C part is the grid type's text upper-cased and its F part is the
			// grid's name, with the D and E parts left blank.
			String path = "/SHG/GRID/" + grids[i + 1].toString().toUpperCase() + "///" + grids[i] + "/";
			GriddedData grid = new GriddedData();
			grid.setDSSFileName(store);
			grid.setPathname(path);
			SpecifiedGridInfo info = new SpecifiedGridInfo();
			// A single cell at 0, 0, so the one value given is the whole grid.
			info.setCellInfo(0, 0, 1, 1, 1f);
			info.setDataUnits((String) grids[i + 2]);
			// Taking a Number lets callers give ints or doubles; either is stored as a float.
			grid.storeGriddedData(info, new float[] {((Number) grids[i + 3]).floatValue()});
			grid.done();
			// Once the grid is in the file, an entry with the same name is put in the registry's
			// data store and pointed at that file and pathname.
			DataEntry entry = new DataEntry((String) grids[i], "", (GridType) grids[i + 1], ModelRegistry.getDataStore());
			ModelRegistry.getDataStore().putGrid(entry);
			entry.setFileAndPathname(store, true, path);
		}
	}

	/** A grid cell file (cells.mod in the folder) giving each subbasin named the grids' cell 0, 0 of the area (KM2). */
	public static Path oneCell(Path dir, double area, String... subbasins) throws IOException {
		StringBuilder cells = new StringBuilder();
		for (String subbasin : subbasins) {
			// Writes one block per subbasin, each taking cell 0, 0 with the fixed 1.0 and the area
			// given; with no names the file is empty.
			cells.append("Subbasin: ").append(subbasin).append("\n     GridCell: 0 0 1.0 ").append(area).append("\nEnd:\n");
		}
		return Files.writeString(dir.resolve("cells.mod"), cells);
	}

	/** The subbasin's excess (MM) of the four half hours; grids given as name, type, units, value. */
	private static double[] excess(Path dir, String loss, Object... grids) throws Exception {
		// The tests pass subfolders a and b of the temporary folder, and those do not exist until
		// this call.
		Files.createDirectories(dir);
		Path file = dir.resolve("grid.basin");
		// The basin header names the cell file oneCell has just written. The loss block given goes
		// between the subbasin's Downstream and End: lines.
		Files.writeString(file, String.join("\n", "Basin: Grid", "     Grid Cell File: " + oneCell(dir, 1.0, "S-1"), "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", loss, "End:", "", "Junction: Outlet", "End:", ""));
		// A fresh preferences node per call keeps the plain and gridded runs from sharing
		// settings. The finally block clears the project and the model and removes the node.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			// The project is created before grids stores its entries, and both happen before the
			// basin is opened.
			manager.createProject("Grid", dir.toString(), "");
			grids(dir, grids);
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("01Jan2020", "0200");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation rain = new PrecipComputation(2, dataset);
			dataset.setComputation(rain);
			met.addRecord(dataset);
			rain.getOutput().setTimeWindow(start, end, 30);
			for (int i = 1; i <= 4; i++) {
				rain.getOutput().setValue(i, 10.0);
			}
			// Half-hour steps from 0000 to 0200 give the four periods that match the rain values
			// set at indices 1 to 4.
			assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 30),
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			double[] excess = new double[4];
			for (int i = 0; i < 4; i++) {
				// Index 0 is the window's start, so periods are read from 1. On 1 KM2 over 1800 s,
				// 1 M3/S carries 1800 M3, a depth of 1.8 MM, hence the factor.
				excess[i] = sub.getOutflow().getValue(i + 1) * 1.8;
			}
			return excess;
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void griddedGreenAmptGivesThePlainMethodsExcess(@TempDir Path dir) throws Exception {
		double[] plain = excess(dir.resolve("a"), String.join("\n", "     LossRate: Green and Ampt",
				"     Percent Impervious Area: 0", "     Moisture Deficit: 0.3", "     Initial Content: 0.1",
				"     Saturated Content: 0.4", "     Wetting Front Suction: 100", "     Hydraulic Conductivity: 10"));
		// The gridded block names one grid per plain parameter. The contents and deficit carry no
		// units, the suction is in MM and the conductivity in MM/HR, each with the plain block's
		// value.
		double[] gridded = excess(dir.resolve("b"), String.join("\n", "     LossRate: Gridded Green and Ampt",
				"     Initial Variable: Initial Deficit", "     Moisture Deficit Grid: MD", "     Initial Content Grid: IC",
				"     Saturated Content Grid: SC", "     Wetting Front Suction Grid: WS", "     Hydraulic Conductivity Grid: HC",
				"     Impervious Area Grid: IA"), "MD", GridType.WATER_CONTENT, "UNDEF", 0.3, "IC", GridType.WATER_CONTENT,
				"UNDEF", 0.1, "SC", GridType.WATER_CONTENT, "UNDEF", 0.4, "WS", GridType.WATER_POTENTIAL, "MM", 100,
				"HC", GridType.PERCOLATION_RATE, "MM/HR", 10, "IA", GridType.IMPERVIOUS_AREA, "%", 0);
		// Under the plain method the third half hour still gives no excess and the fourth does, so
		// the comparison covers both cases.
		assertEquals(0.0, plain[2], 0.0);
		assertTrue(plain[3] > 0.0);
		// the grids hold floats
		assertArrayEquals(plain, gridded, 1e-6);
	}

	@Test
	void griddedSoilMoistureAccountingGivesThePlainMethodsExcess(@TempDir Path dir) throws Exception {
		double[] plain = excess(dir.resolve("a"), String.join("\n", "     LossRate: Soil Moisture Accounting", SMA,
				"     Maximum Infiltration: 10", "     Soil Storage: 100", "     Tension Storage: 50", "     Soil Percolation: 2",
				"     Gw1 Storage: 50", "     Gw1 Percolation: 1", "     Gw1 Coefficient: 20", "     Gw2 Storage: 50",
				"     Gw2 Percolation: 0.5", "     Gw2 Coefficient: 100"));
		// Each of the ten soil and groundwater parameters of the plain block has a grid with the
		// same value: storages in MM, rates in MM/HR and coefficients in HR.
		double[] gridded = excess(dir.resolve("b"), String.join("\n", "     LossRate: Gridded Soil Moisture Accounting", SMA,
				"     Maximum Infiltration Grid: MI", "     Soil Storage Grid: SS", "     Tension Storage Grid: TS",
				"     Soil Percolation Grid: SP", "     Gw1 Storage Grid: G1S", "     Gw1 Percolation Grid: G1P",
				"     Gw1 Coefficient Grid: G1C", "     Gw2 Storage Grid: G2S", "     Gw2 Percolation Grid: G2P",
				"     Gw2 Coefficient Grid: G2C"),
				"MI", GridType.PERCOLATION_RATE, "MM/HR", 10, "SS", GridType.STORAGE_CAPACITY, "MM", 100,
				"TS", GridType.STORAGE_CAPACITY, "MM", 50, "SP", GridType.PERCOLATION_RATE, "MM/HR", 2,
				"G1S", GridType.STORAGE_CAPACITY, "MM", 50, "G1P", GridType.PERCOLATION_RATE, "MM/HR", 1,
				"G1C", GridType.STORAGE_COEFFICIENT, "HR", 20, "G2S", GridType.STORAGE_CAPACITY, "MM", 50,
				"G2P", GridType.PERCOLATION_RATE, "MM/HR", 0.5, "G2C", GridType.STORAGE_COEFFICIENT, "HR", 100);
		// the maximum infiltration, 5 MM a half hour, takes the rest: 6 MM, then more as the soil fills
		assertEquals(6.0, plain[0], 1e-9);
		assertArrayEquals(plain, gridded, 1e-6);
	}

	@Test
	void griddedSoilMoistureAccountingWithoutGroundwaterGridsHasNoGroundwater(@TempDir Path dir) throws Exception {
		double[] plain = excess(dir.resolve("a"), String.join("\n", "     LossRate: Soil Moisture Accounting", SMA,
				"     Maximum Infiltration: 10", "     Soil Storage: 100", "     Tension Storage: 50", "     Soil Percolation: 2"));
		// Only the four soil grids are named, matching a plain block with no groundwater keywords,
		// so the two runs are compared with no groundwater layers on either side.
		double[] gridded = excess(dir.resolve("b"), String.join("\n", "     LossRate: Gridded Soil Moisture Accounting", SMA,
				"     Maximum Infiltration Grid: MI", "     Soil Storage Grid: SS", "     Tension Storage Grid: TS",
				"     Soil Percolation Grid: SP"), "MI", GridType.PERCOLATION_RATE, "MM/HR", 10, "SS", GridType.STORAGE_CAPACITY,
				"MM", 100, "TS", GridType.STORAGE_CAPACITY, "MM", 50, "SP", GridType.PERCOLATION_RATE, "MM/HR", 2);
		// 10 MM a half hour on a soil 20 MM full of 100 that takes 5 MM a half hour at most, less as it fills
		assertEquals(6.0, plain[0], 1e-9);
		assertArrayEquals(plain, gridded, 1e-6);
	}
}
