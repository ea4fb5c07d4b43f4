/*
 * Checks that a run with gridded output switched on gives a Gridded RHEM subbasin a sediment load
 * equal to the sum of its cells' loads in each step. The test first stores two "SEDIMENT LOAD"
 * grids, one for each half hour, in the run's store. It then opens a one-subbasin basin, attaches
 * a two-cell grid and gives the subbasin a met model with rain. Finally it runs a
 * SimulationCompute over the same two steps. Global state (the registry's model and a preferences
 * node) is set up before the try and undone in the finally, so later tests start clean.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;

/**
 * Gridded RHEM in a run with gridded output on: the compute reads the "SEDIMENT LOAD" grid of each
 * step from the run's store (BasinComputer, RhemComputer), and the subbasin's sediment load in
 * the step is the sum of its cells' loads.
 */
class GriddedRhemRunTest {

	@Test
	void subbasinLoadIsTheSumOfItsCellsLoads(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("rhem.basin");
		Files.writeString(file, String.join("\n", "Basin: B", "End:", "", "Subbasin: S-1", "     Area: 1",
				"     Downstream: Outlet", "     Erosion: Gridded RHEM", "     End Erosion:", "End:", "",
				"Junction: Outlet", "End:", ""));
		// A node named with the current nanosecond keeps these settings apart from other tests; it
		// is removed in the finally.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProgramSettings settings = new ProgramSettings(node);
		settings.setGridded(true);
		// The registry holds one model for the whole process, so it is cleared again in the
		// finally.
		ModelRegistry.setModel(new GridListener(settings));
		try {
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime middle = new HecTime("01Jan2020", "0030");
			HecTime end = new HecTime("01Jan2020", "0100");
			String store = dir.resolve("run.dss").toString();
			// cells (0,0) and (1,0): 2 and 6 tonnes in the first step, 4 and 12 in the second
			storeLoad(store, start, middle, 2f, 6f);
			// Each stored grid covers exactly one 30-minute step of the run window, so period 1
			// reads the first grid and period 2 the second.
			storeLoad(store, middle, end, 4f, 12f);

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			// Turns sediment routing on through the same property-entry form the settings read
			// from a basin file.
			basin.getModelSettings().getSedimentSettings().readProperties(
					new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			List<CellElement> cells = List.of(cell(0), cell(1));
			// A two-cell grid whose cell element is the subbasin itself, so the compute sums these
			// cells' loads into S-1.
			sub.setCellGrid(new CellGrid() {
				public int getCellCount() {
					return 2;
				}

				public List<CellElement> getCells() {
					return cells;
				}

				public Subbasin2 getCellElement() {
					return sub;
				}
			});
			MetModel met = new MetModel("Met");
			met.setGridInfo(new SpecifiedGridInfo());
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation rain = new PrecipComputation(2, dataset);
			dataset.setComputation(rain);
			met.addRecord(dataset);
			// The rain series uses the same start, end and 30-minute interval as the run, giving
			// values for periods 1 and 2.
			rain.getOutput().setTimeWindow(start, end, 30);
			rain.getOutput().setValue(1, 10.0);
			rain.getOutput().setValue(2, 10.0);

			// A compute result of 0 means success.
			assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 30),
					new RunOutputStore(store)).compute());
			TimeSeriesRecord load = sub.getSedimentLoad().getLoadSeries();
			// Period 1 sums the first grid's cells, 2 + 6 = 8; period 2 sums the second grid's
			// cells, 4 + 12 = 16.
			assertEquals(8.0, load.getValue(1), 1e-6);
			assertEquals(16.0, load.getValue(2), 1e-6);
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	private static void storeLoad(String store, HecTime from, HecTime to, float first, float second) {
		GriddedData grid = new GriddedData();
		grid.setDSSFileName(store);
		// The "B" part is the basin's name from the file.
		grid.setGriddedPathnameParts("", "B", "SEDIMENT LOAD", "");
		grid.setGriddedTimeWindow(from, to);
		SpecifiedGridInfo info = new SpecifiedGridInfo();
		// One row of two cells at the grid origin, so the float array holds cell (0,0) and then
		// cell (1,0).
		info.setCellInfo(0, 0, 2, 1, 1f);
		info.setDataUnits("TONNES");
		grid.storeGriddedData(info, new float[] {first, second});
		grid.done();
	}

	private static CellElement cell(int x) {
		CellElement cell = new CellElement();
		// The cell sits in column x of row 0, and its id is x as text; the two cells' areas of 0.5
		// add up to the subbasin's Area of 1.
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
				return 0.5;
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
