/*
 * Routes a triangular hydrograph through a Muskingum-Cunge reach in a full project run. The test
 * builds a project with a basin, met model, control and run, then writes the basin file the model
 * reads. It links a junction outside the basin that injects the hydrograph upstream of J-1 and
 * computes the run. At the outlet it checks that the flow stays above the base flow, that the peak
 * is attenuated but stays above 90, and that the volume above the base is conserved.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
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
 * A standard Muskingum-Cunge reach read from a basin file and routed in a run: a 20 KM reach of a
 * 30 M rectangular channel (slope 0.001, n 0.04) fed a 10 to 110 M3/S triangular hydrograph. The
 * variable-parameter scheme keeps its coefficients positive, so the outflow neither rises above
 * the inflow peak nor dips below the base flow, and the reach keeps the volume.
 */
class MuskingumCungeRunTest {

	/**
	 * J-1 feeds the reach and the reach feeds Outlet; a Length of 20000 gives the 20 KM reach.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Junction: J-1",
			"     Downstream: Reach-1",
			"End:",
			"",
			"Reach: Reach-1",
			"     Downstream: Outlet",
			"     Route: Muskingum Cunge Standard",
			"     Length: 20000",
			"     Slope: 0.001",
			"     Mannings n: 0.04",
			"     Shape: Rectangle",
			"     Width: 30",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"");

	/**
	 * Base 10 plus a triangle peaking at 110 in period 12; for example, period 7 gives 10 + 100 ×
	 * 0.5 = 60, and periods 2 and 22 and beyond give 10.
	 */
	private static double inflowAt(int period) {
		return 10.0 + 100.0 * Math.max(0.0, 1.0 - Math.abs(period - 12) / 10.0);
	}

	/** A junction outside the basin whose outflow is the test hydrograph. */
	static class Inflow extends JunctionElement {
		Inflow(Basin basin) {
			super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		/**
		 * Clears its state at the first period, then writes the hydrograph value as its inflow
		 * before the junction computes its outflow from it.
		 */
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
	void standardMuskingumCungeAttenuatesWithoutOvershoot(@TempDir Path dir) throws Exception {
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
			// From 0000 on 1 Jan to 2000 on 2 Jan at 60 minutes is 44 steps, the count the loop
			// below reads.
			control.setEndTime(new HecTime("02Jan2020", "2000"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			Basin basin = model.acquire();
			basin.setUnitSystem(2);
			Reach reach = (Reach) basin.getElement("Reach-1");
			assertEquals(RouteMethod.MUSK_CUNGE_STD, reach.getRouteMethod());
			// A result of 0 means the link was made; the injected junction now drains into J-1.
			assertEquals(0, new Inflow(basin).linkTo(basin.getElement("J-1"), true));

			assertEquals(0, run.compute());

			BasinElement4 outlet = basin.getElement("Outlet");
			double peak = 0.0;
			double inVolume = 0.0;
			double outVolume = 0.0;
			// The volumes sum the flow above the base of 10 in each hour, so equal sums mean the
			// reach neither lost nor gained water over the 44 steps.
			for (int period = 1; period <= 44; period++) {
				double outflow = outlet.getOutflow().getValue(period);
				assertTrue(outflow > 10.0 - 1e-6, "period " + period + ": " + outflow);
				peak = Math.max(peak, outflow);
				inVolume += inflowAt(period) - 10.0;
				outVolume += outflow - 10.0;
			}
			assertTrue(peak < 110.0 && peak > 90.0, "peak " + peak);
			// The outflow volume must be within 0.5% of the inflow volume.
			assertEquals(inVolume, outVolume, 0.005 * inVolume);
			// Releases the basin taken by acquire above.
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
