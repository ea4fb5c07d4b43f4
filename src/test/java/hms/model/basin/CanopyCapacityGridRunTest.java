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
import hms.model.met.evap.CanopyEtRunTest;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;

/**
 * A simple, gridded simple or dynamic canopy whose capacity is given by a canopy capacity grid (002 GridAverageCapacity):
 * the run's capacity is the area-weighted mean of the grid over the subbasin's cells, not the
 * canopy's own storage capacity.
 */
class CanopyCapacityGridRunTest {

	@ParameterizedTest
	@ValueSource(strings = {"Simple", "Gridded Simple", "Dynamic"})
	void capacityIsTheGridMeanOverTheCells(String method, @TempDir Path dir) throws Exception {
		Path file = dir.resolve("canopy.basin");
		Files.writeString(file, String.join("\n",
				"Basin: Canopy",
				"End:",
				"",
				"Subbasin: S-1",
				"     Area: 1",
				"     Downstream: Outlet",
				"     Canopy: " + method,
				"     Initial Canopy Storage Percent: 0",
				"     Canopy Storage Capacity: 1",
				"     Canopy Capacity Grid: Cap",
				"End:",
				"",
				"Junction: Outlet",
				"End:",
				""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			manager.createProject("Canopy", dir.toString(), "");
			String store = dir.resolve("grids.dss").toString();
			GriddedData grid = new GriddedData();
			grid.setDSSFileName(store);
			grid.setPathname("/SHG/GRID/STORAGE CAPACITY///CAP/");
			SpecifiedGridInfo info = new SpecifiedGridInfo();
			info.setCellInfo(0, 0, 2, 1, 1f);
			info.setDataUnits("MM");
			grid.storeGriddedData(info, new float[] {2f, 6f});
			grid.done();
			GridManager records = ModelRegistry.getDataStore();
			DataEntry entry = new DataEntry("Cap", "", GridType.STORAGE_CAPACITY, records);
			records.putGrid(entry);
			entry.setFileAndPathname(store, true, "/SHG/GRID/STORAGE CAPACITY///CAP/");

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			// cells of 1 and 3 area units under capacities 2 and 6: mean (2 + 18) / 4 = 5 MM
			List<CellElement> cells = List.of(cell(0, 1.0), cell(1, 3.0));
			sub.setCellGrid(new CellGrid() {
				@Override
				public int getCellCount() {
					return cells.size();
				}

				@Override
				public List<CellElement> getCells() {
					return cells;
				}

				@Override
				public Subbasin2 getCellElement() {
					return sub;
				}
			});

			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("01Jan2020", "0100");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation rain = new PrecipComputation(2, dataset);
			dataset.setComputation(rain);
			met.addRecord(dataset);
			rain.getOutput().setTimeWindow(start, end, 30);
			rain.getOutput().setValue(1, 10.0);
			rain.getOutput().setValue(2, 10.0);

			Project2 run = new Project2(start, end, 30);
			assertEquals(0, new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());

			// the canopy holds 5 of the first 10 MM, then is full
			assertEquals(5 * 1000.0 / 1800.0, sub.getOutflow().getValue(1), 1e-9);
			assertEquals(10 * 1000.0 / 1800.0, sub.getOutflow().getValue(2), 1e-9);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/**
	 * A dynamic canopy naming a crop coefficient grid takes the grid's area-weighted mean over the
	 * cells (5), not its constant crop coefficient (1), as the factor of the potential ET: 31 MM a
	 * month at a pan coefficient of 0.5 is 0.5 MM a day, 2.5 MM a day (2.5 / 48 MM a step) times 5.
	 */
	@Test
	void cropCoefficientIsTheGridMeanOverTheCells(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("crop.basin");
		Files.writeString(file, String.join("\n", "Basin: Crop", "End:", "", "Subbasin: S-1", "     Area: 1",
				"     Downstream: Outlet", "     Canopy: Dynamic", "     Initial Canopy Storage Percent: 100",
				"     Canopy Storage Capacity: 4", "     Crop Coefficient: 1", "     Crop Coefficient Grid: Crop",
				"     Evapotranspiration: Wet and Dry Periods", "End:", "", "Junction: Outlet", "End:", ""));
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			manager.createProject("Crop", dir.toString(), "");
			storeGrid(dir, "Crop", GridType.CROP_COEFFICIENT, "/SHG/GRID/CROP COEFFICIENT///CROP/", "UNDEF");
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			MetModel met = withCells(sub, dir);
			CanopyEtRunTest.monthlyPan(met);

			Project2 run = new Project2(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"), 30);
			assertEquals(0, new SimulationCompute(basin, met, run,
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			// the full canopy passes the first 10 MM, then keeps back the room the ET made
			assertEquals(10 * 1000.0 / 1800.0, sub.getOutflow().getValue(1), 1e-9);
			assertEquals((10 - 2.5 / 48) * 1000.0 / 1800.0, sub.getOutflow().getValue(2), 1e-9);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** Stores a grid of two cells holding 2 and 6 and enters it in the project's grid store. */
	private static void storeGrid(Path dir, String name, GridType type, String path, String units) {
		String store = dir.resolve("grids.dss").toString();
		GriddedData grid = new GriddedData();
		grid.setDSSFileName(store);
		grid.setPathname(path);
		SpecifiedGridInfo info = new SpecifiedGridInfo();
		info.setCellInfo(0, 0, 2, 1, 1f);
		info.setDataUnits(units);
		grid.storeGriddedData(info, new float[] {2f, 6f});
		grid.done();
		GridManager records = ModelRegistry.getDataStore();
		DataEntry entry = new DataEntry(name, "", type, records);
		records.putGrid(entry);
		entry.setFileAndPathname(store, true, path);
	}

	/** Gives the subbasin cells of 1 and 3 area units over the grid's two cells, and a met model with 10 MM in each of two 30-minute steps. */
	private static MetModel withCells(SubbasinElement sub, Path dir) {
		sub.setUnitSystem(2);
		List<CellElement> cells = List.of(cell(0, 1.0), cell(1, 3.0));
		sub.setCellGrid(new CellGrid() {
			@Override
			public int getCellCount() {
				return cells.size();
			}

			@Override
			public List<CellElement> getCells() {
				return cells;
			}

			@Override
			public Subbasin2 getCellElement() {
				return sub;
			}
		});
		MetModel met = new MetModel("Met");
		MetDataset dataset = new MetDataset(met, sub);
		PrecipComputation rain = new PrecipComputation(2, dataset);
		dataset.setComputation(rain);
		met.addRecord(dataset);
		rain.getOutput().setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"), 30);
		rain.getOutput().setValue(1, 10.0);
		rain.getOutput().setValue(2, 10.0);
		return met;
	}

	private static CellElement cell(int x, double area) {
		CellElement cell = new CellElement();
		cell.setCellData(new GridCellData(new hms.discretization.GridCell() {
			public int getColumn() {
				return x;
			}

			public int getRow() {
				return 0;
			}

			public String getId() {
				return String.valueOf(x);
			}

			public double getArea() {
				return area;
			}

			public double getElevation() {
				return 0.0;
			}

			public Geometry getGeometry() {
				return null;
			}
		}));
		return cell;
	}
}
