package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.kwave.MuskingumCungeRoute;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two reaches read from a basin file and routed in a run: Muskingum-Cunge through an eight-point
 * cross section (EightPointSection) whose points make a 1000 M wide rectangular main channel, and
 * the standard Muskingum-Cunge through a 1000 M rectangular channel of the same length, slope and
 * n. So wide a channel flows as deep as a wide channel (hydraulic radius the depth), as the
 * standard channel takes it, so fed the same hydrograph the two give the same volume and peak time.
 * Saved and reopened, the eight-point reach routes the same.
 */
class ComputeEightPointRouteTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Junction: J-8",
			"     Downstream: Reach-8",
			"End:",
			"",
			"Reach: Reach-8",
			"     Downstream: Out-8",
			"     Route: Muskingum Cunge 8-point",
			"     Length: 20000",
			"     Slope: 0.001",
			"     Energy Slope: 0.001",
			"     Mannings n: 0.04",
			"     Left Overbank Mannings n: 0.04",
			"     Right Overbank Mannings n: 0.04",
			"     Subreaches: 4",
			"     Station: 0", "     Station: 0.5", "     Station: 1", "     Station: 1",
			"     Station: 1001", "     Station: 1001", "     Station: 1001.5", "     Station: 1002",
			"     Elevation: 50", "     Elevation: 50", "     Elevation: 50", "     Elevation: 0",
			"     Elevation: 0", "     Elevation: 50", "     Elevation: 50", "     Elevation: 50",
			"End:",
			"",
			"Junction: Out-8",
			"End:",
			"",
			"Junction: J-R",
			"     Downstream: Reach-R",
			"End:",
			"",
			"Reach: Reach-R",
			"     Downstream: Out-R",
			"     Route: Muskingum Cunge",
			"     Length: 20000",
			"     Slope: 0.001",
			"     Mannings n: 0.04",
			"     Shape: Rectangle",
			"     Width: 1000",
			"     Subreaches: 4",
			"End:",
			"",
			"Junction: Out-R",
			"End:",
			"");

	private static double inflowAt(int period) {
		return 10.0 + 100.0 * Math.max(0.0, 1.0 - Math.abs(period - 4) / 3.0);
	}

	/** A junction outside the basin whose outflow is the test hydrograph. */
	static class Inflow extends JunctionElement {
		Inflow(Basin basin, String name, int index) {
			super(name, index, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		@Override
		public ComputeState runPeriod(int period, HecTime time, int interval) {
			if (period == 1) {
				resetForSimulation();
			}
			getInflowSeries().setValue(period, inflowAt(period));
			return computePeriodInternal(period, time, interval);
		}
	}

	@Test
	void eightPointRectangleRoutesAsRectangularChannel(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			BasinModel model = project.createNewBasin("Upper", "", false);
			Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
			project.addMetProxy(new MetProxy(new MetModel("Met")));
			ControlHandle control = project.createNewControl("Jan", "", false);
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("02Jan2020", "2000"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			Basin basin = model.acquire();
			basin.setUnitSystem(2);
			Reach eight = assertInstanceOf(Reach.class, basin.getElement("Reach-8"));
			MuskingumCungeRoute route = assertInstanceOf(MuskingumCungeRoute.class, eight.getRoute());
			assertNotNull(route.getSection());
			assertEquals(0, new Inflow(basin, "In-8", 98).linkTo(basin.getElement("J-8"), true));
			assertEquals(0, new Inflow(basin, "In-R", 99).linkTo(basin.getElement("J-R"), true));

			assertEquals(0, run.compute());

			BasinElement4 out8 = basin.getElement("Out-8");
			BasinElement4 outR = basin.getElement("Out-R");
			// the wave takes some 23 hours through the reach at the base flow, and the section takes
			// dQ/dA over a 0.01 M step of a depth of some 0.3 M, so its celerity differs by some 4 %
			// and its wave comes about an hour earlier: compare the volumes and the peaks' timing
			double peak = 0.0;
			double peak8 = 0.0;
			int at = 0;
			int at8 = 0;
			double volume = 0.0;
			double volume8 = 0.0;
			for (int period = 1; period <= 44; period++) {
				if (outR.getOutflow().getValue(period) > peak) {
					peak = outR.getOutflow().getValue(period);
					at = period;
				}
				if (out8.getOutflow().getValue(period) > peak8) {
					peak8 = out8.getOutflow().getValue(period);
					at8 = period;
				}
				volume += outR.getOutflow().getValue(period);
				volume8 += out8.getOutflow().getValue(period);
			}
			assertEquals(at, at8, 1);
			assertEquals(volume, volume8, 0.01 * volume);
			// the reach attenuates the 110 peak
			assertTrue(peak < 110.0 && peak > 10.0, "peak " + peak);
			assertTrue(peak8 < 110.0 && peak8 > 10.0, "peak " + peak8);

			// saved, the section is kept as its table's name, overbank n and energy slope;
			// reopened, the reach routes through the table's points as it did
			double[] first = new double[45];
			for (int period = 1; period <= 44; period++) {
				first[period] = out8.getOutflow().getValue(period);
			}
			assertEquals(0, basin.write(dir.resolve("Upper.basin").toString()));
			model.releaseModel(false);
			basin = model.acquire();
			assertNotSame(eight, basin.getElement("Reach-8"));
			basin.setUnitSystem(2);
			assertEquals(0, new Inflow(basin, "In-8", 98).linkTo(basin.getElement("J-8"), true));
			assertEquals(0, new Inflow(basin, "In-R", 99).linkTo(basin.getElement("J-R"), true));
			assertEquals(0, run.compute());
			for (int period = 1; period <= 44; period++) {
				assertEquals(first[period], basin.getElement("Out-8").getOutflow().getValue(period), 1e-6, "period " + period);
			}
			model.release();
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}

