package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * A subbasin with the gridded simple surface computed in a simulation: the cell's storage, its
 * capacity read from the surface capacity grid, fills with the rain, the initial and constant
 * loss takes in its rate, and storage above the cell's capacity runs off; a smaller capacity
 * gives more runoff.
 */
public class GriddedSurfaceRunTest {

	/** The project's storage capacity grid "Cap": one cell of the capacity (MM) at cell 0, 0, kept in the folder. */
	public static void capacityGrid(Path dir, float capacity) {
		String store = dir.resolve("grids.dss").toString();
		GriddedData grid = new GriddedData();
		grid.setDSSFileName(store);
		grid.setPathname("/SHG/GRID/STORAGE CAPACITY///CAP/");
		SpecifiedGridInfo info = new SpecifiedGridInfo();
		info.setCellInfo(0, 0, 1, 1, 1f);
		info.setDataUnits("MM");
		grid.storeGriddedData(info, new float[] {capacity});
		grid.done();
		GridManager records = ModelRegistry.getDataStore();
		DataEntry entry = new DataEntry("Cap", "", GridType.STORAGE_CAPACITY, records);
		records.putGrid(entry);
		entry.setFileAndPathname(store, true, "/SHG/GRID/STORAGE CAPACITY///CAP/");
	}

	@ParameterizedTest
	@CsvSource({"3, 5, 8", "1, 7, 8"})
	void cellStorageAboveGridCapacityRunsOff(float capacity, double firstRunoff, double laterRunoff,
			@TempDir Path dir) throws Exception {
		Path file = dir.resolve("grid.basin");
		Files.writeString(file, String.join("\n",
				"Basin: Grid",
				"     Grid Cell File: " + GriddedLossRunTest.oneCell(dir, 1.0, "S-1"),
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 1",
				"     Downstream: Outlet",
				"     Surface: Gridded Simple",
				"     Initial Surface Storage Percent: 0",
				"     Surface Capacity Grid: Cap",
				"     LossRate: Initial+Constant",
				"     Initial Loss: 0",
				"     Constant Rate: 4",
				"     Percent Impervious Area: 0",
				"End:",
				"",
				"Junction: Outlet",
				"End:",
				""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			manager.createProject("Grid", dir.toString(), "");
			capacityGrid(dir, capacity);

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

			Project2 run = new Project2(start, end, 30);
			assertEquals(0, new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());

			// 10 MM each half hour, the loss takes 2 MM; the cell keeps up to its capacity and the
			// rest runs off (capacity 3: 5, then 8; capacity 1: 7, then 8)
			assertEquals(firstRunoff * 1000.0 / 1800.0, sub.getOutflow().getValue(1), 1e-9);
			for (int period = 2; period <= 4; period++) {
				assertEquals(laterRunoff * 1000.0 / 1800.0, sub.getOutflow().getValue(period), 1e-9);
			}
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
