package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with the ModClark transform whose cells come from the basin's grid cell file,
 * computed in a run under 10 MM of rain in the first hour: each cell's excess reaches the outlet
 * after its travel time and then passes the linear reservoir. Without cells the run fails and
 * says so. A saved basin keeps the subbasin's cell file.
 */
class TransformModClarkRunTest {

	private static final String BASIN = String.join("\n",
			"Basin: ModClark", "     Grid Cell File: cells.mod", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
			"     Transform: ModClark", "     Time of Concentration: 3", "     Storage Coefficient: 1", "End:", "",
			"Junction: Outlet", "End:", "");

	@Test
	void cellsArriveAfterTheirTravelTimes(@TempDir Path dir) throws Exception {
		// two cells of 2 KM2, travel lengths 1 and 3 (the longest): travel times 1 and 3 HR
		Files.writeString(dir.resolve("cells.mod"), String.join("\n",
				"Subbasin: S-1", "     GridCell: 1 1 1.0 2.0", "     GridCell: 2 1 3.0 2.0", "End:", ""));
		double[] flow = SubbasinRuns.outletFlows(dir, BASIN, 10.0);
		// each cell gives its excess on its own area, not on a share of the subbasin's 10 KM2: 10 MM
		// on 2 KM2 is 20,000 M3 over 3600 S, arriving in hour 1 and in hour 3 (Clark's time-area
		// curve would bring 45.6 % in hour 2); CA = 1 / (1 + 0.5) = 2/3
		double half = 20000.0 / 3600.0;
		double o1 = 2.0 / 3.0 * half;
		double o2 = o1 / 3.0;
		double o3 = 2.0 / 3.0 * half + o2 / 3.0;
		assertEquals(o1, flow[1], 1e-3);
		assertEquals(o2, flow[2], 1e-3);
		assertEquals(o3, flow[3], 1e-3);
		assertEquals(o3 / 3.0, flow[4], 1e-3);
	}

	@Test
	void savedBasinKeepsTheCells(@TempDir Path dir) throws Exception {
		Path cells = dir.resolve("cells.mod");
		Files.writeString(cells, "Subbasin: S-1\n     GridCell: 1 1 1.0 2.0\nEnd:\n");
		Path file = dir.resolve("m.basin");
		Files.writeString(file, BASIN);
		Project project = new Project("M", "", dir.toString());
		ModelRegistry.initializeProject(project, "M", new HashMap<>());
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			SubbasinElement again = (SubbasinElement) Basin.open(saved.toString(), dir.toString(), null, false, false)
					.getElement("S-1");
			assertEquals(cells.toString(), again.getDiscretization().getPath());
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	@Test
	void noCellsFailsTheRun(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("m.basin");
		Files.writeString(file, BASIN);
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("hms").addHandler(handler);
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			assertNotEquals(0, new SimulationCompute(basin, new MetModel("Met"), new Project2(start, end, 60),
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			assertTrue(messages.stream().anyMatch(m -> m.contains("No grid cells found: S-1")), messages.toString());
		} finally {
			Logger.getLogger("hms").removeHandler(handler);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
