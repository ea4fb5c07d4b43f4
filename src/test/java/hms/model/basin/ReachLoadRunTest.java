package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.kwave.MuskingumRoute;
import hms.model.basin.routing.MethodParameters;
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
 * A basin file with a reach read as the run reads it (the basin model opens its file through
 * Basin.open and the basin file reader): a junction feeds a Muskingum reach that drains to an
 * outlet junction. Computing the run routes the junction's hydrograph through the reach.
 */
class ReachLoadRunTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Junction: Junction-1",
			"     Downstream: Reach-1",
			"End:",
			"",
			"Reach: Reach-1",
			"     Downstream: Outlet",
			"     Route: Muskingum",
			"     Muskingum K: 1",
			"     Muskingum x: 0.2",
			"     Muskingum Steps: 1",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"");

	/** A junction outside the basin whose outflow is a given hydrograph: 10 times the period. */
	static class Inflow extends JunctionElement {
		Inflow(Basin basin) {
			super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		@Override
		public ComputeState runPeriod(int period, HecTime time, int interval) {
			if (period == 1) {
				resetForSimulation();
			}
			getInflowSeries().setValue(period, 10.0 * period);
			return computePeriodInternal(period, time, interval);
		}
	}

	@Test
	void junctionFedMuskingumReachRoutesTheHydrograph(@TempDir Path dir) throws Exception {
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
			control.setEndTime(new HecTime("01Jan2020", "0500"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			// held open over the run, so the run computes this basin with the inflow linked in
			Basin basin = model.acquire();
			Reach reach = assertInstanceOf(Reach.class, basin.getElement("Reach-1"));
			MuskingumRoute route = assertInstanceOf(MuskingumRoute.class, reach.getRoute());
			assertEquals(1.0, MethodParameters.valueOf(route.getK()), 1e-9);
			assertEquals(0, new Inflow(basin).linkTo(basin.getElement("Junction-1"), true));

			assertEquals(0, run.compute());

			// Muskingum with K = 1 h, x = 0.2 over 1 h steps, from a cold start at the first inflow
			double c0 = 0.6 / 2.6, c1 = 1.4 / 2.6, c2 = 0.6 / 2.6;
			double inflowBefore = 10.0, outflow = 10.0;
			BasinElement4 outlet = basin.getElement("Outlet");
			for (int period = 1; period <= 5; period++) {
				double inflow = 10.0 * period;
				outflow = c0 * inflow + c1 * inflowBefore + c2 * outflow;
				inflowBefore = inflow;
				assertEquals(outflow, outlet.getOutflow().getValue(period), 1e-9, "period " + period);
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

	/**
	 * A normal depth reach given an initial discharge of 15 drains to a Muskingum reach (K = 1 h,
	 * x = 0.2, 1 h steps): the Muskingum reach's inflow at the window's start is the 15 leaving the
	 * reach above, and its first outflow routes from it, inflow = outflow (was the first period's).
	 */
	@Test
	void reachBelowASpecifiedDischargeStartsFromIt(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			BasinModel model = project.createNewBasin("Upper", "", false);
			Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE.replace("Downstream: Reach-1", "Downstream: Above")
					+ String.join(System.lineSeparator(), "Reach: Above", "     Downstream: Reach-1", "     Route: Normal Depth",
							"     Length: 20000", "     Slope: 0.001", "     Mannings n: 0.04", "     Shape: Trapezoid", "     Width: 30",
							"     Side Slope: 2", "     Initial Discharge: 15", "End:", ""));
			project.addMetProxy(new MetProxy(new MetModel("Met")));
			ControlHandle control = project.createNewControl("Jan", "", false);
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("01Jan2020", "0500"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");
			Basin basin = model.acquire();
			assertEquals(0, new Inflow(basin).linkTo(basin.getElement("Junction-1"), true));

			assertEquals(0, run.compute());

			double c0 = 0.6 / 2.6, c1 = 1.4 / 2.6, c2 = 0.6 / 2.6;
			double above = basin.getElement("Above").getOutflow().getValue(1);
			assertEquals(15.0, basin.getElement("Above").getOutflow().getValue(0), 1e-9);
			assertEquals(c0 * above + c1 * 15.0 + c2 * 15.0, basin.getElement("Outlet").getOutflow().getValue(1), 1e-9);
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
