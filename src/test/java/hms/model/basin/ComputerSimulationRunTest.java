/*
 * Builds one small project and computes its single run the way the program's compute command does,
 * then checks outflows for the hydrograph a hand-made junction feeds in, and checks the error
 * messages for each setup the run refuses. Each test that needs the project calls createProject
 * first, which fills the three shared fields; an Inflow is then linked upstream of a basin element
 * to supply flow. Errors are gathered by wrapping run.compute in ErrorLog.during, and a refused
 * run returns -1 with messages that begin with ERROR and a code.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.diverter.ConstantFlowDiverter;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.Diverter;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.PumpComponent;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.interception.CanopyParameters;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.transform.SnyderUnitHydrograph;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.util.PropertyEntry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A simulation run computed as Compute > Compute Current runs it (CountTask calls the run's
 * compute, which runs BasinComputer): an inflow hydrograph into a junction, a diversion that takes
 * a constant 5 out of it, a reservoir that passes its inflow on (no routing) and an outlet
 * junction, over the five hours of the run's control specification at one hour. The outlet's
 * outflow is computed at every step and written to the project's store.
 */
class ComputerSimulationRunTest {

	/** A junction whose combined inflow is a given hydrograph: 10 times the period. */
	static class Inflow extends JunctionElement {
		/**
		 * Built against the basin but never created in it, so the name Inflow does not clash with
		 * the basin's own elements.
		 */
		Inflow(Basin basin) {
			super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		/** The window's first time: the hydrograph starts at 0. */
		@Override
		public int computeAt(HecTime time, boolean frostOn) {
			// The series is cleared before index 0 is written, so a subclass that calls super and
			// then overwrites index 0 keeps its own value, as the channel-loss test does with 10.
			resetForSimulation();
			getTimeSeries().setValue(0, 0.0);
			return 0;
		}

		@Override
		public ComputeState runPeriod(int period, HecTime time, int interval) {
			// not an element of the basin, so the run did not reset it: it takes the run's window now
			if (period == 1) {
				resetForSimulation();
			}
			// Writes the inflow series, not the outflow; computePeriodInternal then turns it into
			// the period's outflow, so period 3 gives 30 in and, after the diversion takes 5, 25
			// at the outlet.
			getInflowSeries().setValue(period, 10.0 * period);
			return computePeriodInternal(period, time, interval);
		}
	}

	/**
	 * Set by createProject and read by the tests and by assertRunReports; every test that uses
	 * them calls createProject before touching them.
	 */
	private ProjectManager manager;
	private Project project;
	private Basin basin;

	/**
	 * A project with the basin (junction, diversion taking 5, reservoir, outlet), a met model, the
	 * control specification and "Run 1" joining them.
	 */
	private void createProject(Path dir, Preferences node) {
		// The registry's grid listener is set before the project manager is made, and each test's
		// finally block undoes both with setProject(null) and setModel(null).
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
		project = manager.createProject("Alpha", dir.toString(), "");
		// acquire gives the basin the run later computes, so the elements and links made here are
		// the ones whose outflows the tests read back.
		basin = project.createNewBasin("Upper", "", false).acquire();
		// created downstream first, so creation order is not compute order
		basin.createElement("Outlet", ElementType.JUNCTION);
		Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
		basin.createElement("Junction-1", ElementType.JUNCTION);
		Reservoir reservoir = (Reservoir) basin.createElement("Reservoir-1", ElementType.RESERVOIR);
		reservoir.setRouteMethod(BasinOutflowType.NONE);
		// Each connect must return 0; the chain runs Junction-1, Diversion-1, Reservoir-1, Outlet,
		// the reverse of the order the elements were created in.
		assertEquals(0, basin.connect("Junction-1", "Diversion-1", true));
		assertEquals(0, basin.connect("Diversion-1", "Reservoir-1", true));
		assertEquals(0, basin.connect("Reservoir-1", "Outlet", true));
		((ConstantFlowDiverter) diversion.setDiverterType(DiversionType.CONSTANT)).setFlow(new HecDouble(5.0));

		project.addMetProxy(new MetProxy(new MetModel("Met")));
		ControlHandle control = project.createNewControl("Jan", "", false);
		control.setStartTime(new HecTime("01Jan2020", "0000"));
		control.setEndTime(new HecTime("01Jan2020", "0500"));
		// A 60-minute interval from 00:00 to 05:00 gives periods 1 to 5 after index 0, the range
		// the loops below check.
		control.setTimeInterval(60);
		project.saveControl();
		// The run joins basin, met model and control by name only, so later tests can change the
		// met name or the basin's elements before computing.
		Run run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		run.setMetName("Met");
		run.setControlName("Jan");
	}

	@Test
	void outletGetsInflowLessDiversionAtEveryStep(@TempDir Path dir) throws Exception {
		// A fresh preferences node per test, named by nanoTime, keeps settings from leaking
		// between tests, and the finally block removes it.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			// Inflow becomes Junction-1's upstream source; linkTo must return 0.
			assertEquals(0, new Inflow(basin).linkTo(basin.getElement("Junction-1"), true));

			// what CountTask does for a run (its other kinds are not in the build yet)
			assertEquals(0, project.getRunManager().getRun("Run 1").compute());

			BasinElement4 outlet = basin.getElement("Outlet");
			for (int period = 1; period <= 5; period++) {
				// Outflow at period p is the 10p inflow less the constant 5: 5, 15, 25, 35, 45.
				assertEquals(10.0 * period - 5.0, outlet.getOutflow().getValue(period), 1e-9, "period " + period);
			}
			// the outlet's outflow was written to the project's store, where the element reads it back
			outlet.getOutflowTimeSeries().setStartTime(new HecTime("01Jan2020", "0000"));
			outlet.getOutflowTimeSeries().setEndTime(new HecTime("01Jan2020", "0500"));
			HecDoubleArray stored = new HecDoubleArray();
			assertEquals(6, outlet.readValues(stored));
			assertEquals(5.0, stored.value(1), 1e-6);
			assertEquals(45.0, stored.value(5), 1e-6);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void missingInflowStopsTheRunUnlessTakenAsZero(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			// the flow into the junction is missing (a headwater junction takes zero), so the
			// diversion's inflow is missing: the run stops, says why in the message log and returns
			// non-zero
			createProject(dir, node);
			assertEquals(0, new Inflow(basin) {
				@Override
				public ComputeState runPeriod(int period, HecTime time, int interval) {
					super.runPeriod(period, time, interval);
					// Each step's outflow is overwritten after the normal compute, so the 10p flow
					// never reaches Junction-1.
					getTimeSeries().setValue(period, -3.4028234663852886E38);
					return ComputeState.PERIOD_COMPUTED;
				}
			}.linkTo(basin.getElement("Junction-1"), true));
			Run run = project.getRunManager().getRun("Run 1");
			List<String> errors = new ArrayList<>();
			// -1 is the run's failure return; the log is checked only for a line starting with the
			// ERROR prefix.
			assertEquals(-1, computeLoggingErrors(run, errors));
			assertTrue(errors.stream().anyMatch(message -> message.startsWith("ERROR ")), errors.toString());

			// With missing flow taken as zero the same run completes, and period 3's outlet flow
			// is asserted as 0 rather than 30 - 5.
			basin.setMissingFlowToZero(true);
			assertEquals(0, run.compute());
			assertEquals(0.0, basin.getElement("Outlet").getOutflow().getValue(3), 1e-9);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAMissingMetModelSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			Run run = project.getRunManager().getRun("Run 1");
			// Names a met model the project does not have; the message must quote that name.
			run.setMetName("Gone");
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(run, errors));
			assertTrue(errors.stream().anyMatch(message -> message.startsWith("ERROR") && message.contains("\"Gone\"")),
					errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAPumpDiversionWithoutAPumpSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			// the element editor's Pump method, no pump chosen yet
			Diverter pump = (Diverter) ((Diversion) basin
					.getElement("Diversion-1")).setDiverterType(DiversionType.PUMP);
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.stream().anyMatch(message -> message.startsWith("ERROR 42876") && message.contains("Diversion-1")),
					errors.toString());
			// a head-discharge pump whose table is not in the project
			((HeadDischargePump) pump.createPump(
					StructureType.HEAD_DISCHARGE_PUMP)).setTableName("Gone");
			// Once a head-discharge pump exists, the message checked is the one for its table,
			// with the table name before the element name.
			errors.clear();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.stream().anyMatch(message -> message.equals("ERROR 42879: Gone, Diversion-1")), errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAPumpWithoutPumpsOrWithItsOffElevationAboveItsOnSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			PumpComponent pump = ((Diverter) ((Diversion) basin
					.getElement("Diversion-1")).setDiverterType(DiversionType.PUMP))
					.createPump(StructureType.HEAD_DISCHARGE_PUMP);
			// Both faults are set together and both messages must appear from one run: 42880
			// carries the element and the pump count, 42881 the element then the off and on
			// elevations.
			pump.setPumpCount(0);
			pump.setOnElevation(3.0);
			pump.setOffElevation(5.0);
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.contains("ERROR 42880: Diversion-1, 0"), errors.toString());
			assertTrue(errors.contains("ERROR 42881: Diversion-1, 5.0, 3.0"), errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAGriddedLossOrSurfaceWhoseGridIsMissingSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			// One subbasin is reused: each setLossRateMethod swaps the method, then sets one grid
			// name the project does not have, and the run must report that grid and the subbasin.
			SubbasinElement subbasin = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
			assertEquals(0, basin.connect("Sub-1", "Junction-1", true));
			subbasin.setLossRateMethod(LossMethodType.GRIDDED_SCS_LOSS);
			subbasin.getLossComponent().getParameters().setText("Curve Number Grid", "CN");
			assertRunReports("ERROR 40487: CN, Sub-1");
			subbasin.setLossRateMethod(LossMethodType.GRIDDED_DEFICIT_CONSTANT);
			subbasin.getLossComponent().getParameters().setText("Percolation Rate Grid", "PR");
			assertRunReports("ERROR 44670: PR, Sub-1");
			subbasin.setLossRateMethod(LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT);
			subbasin.getLossComponent().getParameters().setText("Soil Storage Grid", "SS");
			assertRunReports("ERROR 44671: SS, Sub-1");
			// Loss is turned off before the surface grid is set, so the last run checks the
			// gridded simple surface's capacity grid.
			subbasin.setLossRateMethod(LossMethodType.LOSS_RATE_NONE);
			((SurfaceParameters) subbasin.setSurfaceMethod(
					SurfaceMethod.GRIDDED_SIMPLE)).setCapacityGrid("SC");
			assertRunReports("ERROR 43108: SC, Sub-1");
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithACanopyWhoseCropGridIsMissingSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			SubbasinElement subbasin = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
			assertEquals(0, basin.connect("Sub-1", "Junction-1", true));
			((CanopyParameters) subbasin.setCanopyMethod(
					GriddingMode.DYNAMIC)).setText("Crop Coefficient Grid", "Kc");
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.stream().anyMatch(message -> message.startsWith("ERROR 43106") && message.contains("Sub-1")),
					errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAReservoirWhoseTableIsMissingSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			((ModifiedPulsRoute) ((Reservoir) basin.getElement("Reservoir-1"))
					.setRouteMethod(BasinOutflowType.MODIFIED_PULS)).setStorageOutflowTable("Gone");
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.contains("ERROR 41507: Reservoir-1, Storage-Outflow Table, Gone"), errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAReachWhoseRouteDataIsMissingSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			// Two reaches fail in different ways within one run, and both messages must appear.
			Reach puls = (Reach) basin.createElement("Reach-1", ElementType.REACH);
			((hms.model.basin.kwave.ModifiedPulsRoute) puls.setRouteMethod(RouteMethod.MODIFIED_PULS))
					.setStorageOutflowTable("Gone");
			// an eight-point reach whose cross-section table is not in the project
			Reach eight = (Reach) basin.createElement("Reach-2", ElementType.REACH);
			// The cross-section name is read as a property, the same way a basin file supplies it.
			eight.setRouteMethod(RouteMethod.MUSK_CUNGE_8PT).readProperties(
					new ArrayList<>(List.of(new PropertyEntry("CrossSectionName", "Gone 8"))));
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			assertTrue(errors.contains("ERROR 41425: Reach-1, Storage-Outflow Table, Gone"), errors.toString());
			assertTrue(errors.stream().anyMatch(message -> message.startsWith("ERROR 41066") && message.contains("Reach-2")),
					errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void reachLosesItsConstantChannelLossFromItsFirstValue(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
			// With no routing the reach passes its inflow, so only the constant loss of 2 shows:
			// 10 in and 8 out at every index from 0 to 5, index 0 included.
			reach.setRouteMethod(RouteMethod.ROUTE_NONE);
			reach.setLossType(ChannelLossGainComponent.CONSTANT)
					.readProperties(new ArrayList<>(List.of(new PropertyEntry("Rate", "2"))));
			// a steady 10 flows in from the window's first time
			assertEquals(0, new Inflow(basin) {
				@Override
				public int computeAt(HecTime time, boolean frostOn) {
					// super resets and writes 0 at index 0, then 10 overwrites it so the loss
					// applies from the window's first value.
					super.computeAt(time, frostOn);
					getTimeSeries().setValue(0, 10.0);
					return 0;
				}

				@Override
				public ComputeState runPeriod(int period, HecTime time, int interval) {
					ComputeState state = super.runPeriod(period, time, interval);
					// super's 10 times period value is overwritten with a steady 10.
					getTimeSeries().setValue(period, 10.0);
					return state;
				}
			}.linkTo(reach, true));
			assertEquals(0, project.getRunManager().getRun("Run 1").compute());
			for (int period = 0; period <= 5; period++) {
				assertEquals(8.0, reach.getOutflow().getValue(period), 1e-9, "period " + period);
			}
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** Straddle 120 MIN at hourly steps averages two inflows, ending at the lag (60 MIN): (I4 + I3) / 2. */
	@Test
	void straddleStaggerAveragesTheStraddlesInflows(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			Reach reach = (Reach) basin.createElement("Reach-1", ElementType.REACH);
			// Lag 60 and straddle 120 at 60-minute steps; with inflow 10p, period 5 averages
			// periods 4 and 3: (40 + 30) / 2 = 35.
			reach.setRouteMethod(RouteMethod.STRADDLE_STAGGER).readProperties(new ArrayList<>(
					List.of(new PropertyEntry("Lag", "60"), new PropertyEntry("Straddle", "120"))));
			// Without channel loss, the asserted 35 comes from routing alone.
			reach.setLossType(ChannelLossGainComponent.NONE);
			// an inflow rising 10 each hour from 0
			assertEquals(0, new Inflow(basin) {
				@Override
				public ComputeState runPeriod(int period, HecTime time, int interval) {
					ComputeState state = super.runPeriod(period, time, interval);
					getTimeSeries().setValue(period, 10.0 * period);
					return state;
				}
			}.linkTo(reach, true));
			assertEquals(0, project.getRunManager().getRun("Run 1").compute());
			assertEquals(35.0, reach.getOutflow().getValue(5), 1e-9);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithAReachWhoseRouteParameterIsUnsetSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			((Reach) basin.createElement("Reach-1", ElementType.REACH)).setRouteMethod(RouteMethod.MUSKINGUM)
					.readProperties(new ArrayList<>(List.of(new PropertyEntry("Muskingum K", "1"))));
			((Reach) basin.createElement("Reach-2", ElementType.REACH)).setRouteMethod(RouteMethod.LAG_AND_K);
			((Reach) basin.createElement("Reach-3", ElementType.REACH)).setRouteMethod(RouteMethod.KINEMATIC_WAVE_ROUTE)
					.readProperties(new ArrayList<>(List.of(new PropertyEntry("Shape", "Rectangle"),
							new PropertyEntry("Slope", "0.001"), new PropertyEntry("Mannings n", "0.035"),
							new PropertyEntry("Width", "20"), new PropertyEntry("Subreaches", "2"))));
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			// The list must equal these messages exactly and in this order: Reach-1 has K but no
			// x, Reach-2 has neither lag nor K, and Reach-3 has every kinematic-wave value except
			// its length.
			assertEquals(List.of("ERROR 41426: Reach-1, Muskingum x", "ERROR 41426: Reach-2, Lag", "ERROR 41426: Reach-2, K",
					"ERROR 41426: Reach-3, Length"), errors);
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** The Fort Worth regression's coefficients are not in the program: the run says so and stops. */
	@Test
	void runWithAFortWorthSnyderSubbasinSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			SubbasinElement subbasin = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
			assertEquals(0, basin.connect("Sub-1", "Junction-1", true));
			((SnyderUnitHydrograph) subbasin.setTransformMethod(TransformMethod.SNYDER))
					.getParameters().setText(SnyderUnitHydrograph.METHOD, "Fort Worth");
			// The message is compared as a whole, with the subbasin name in quotes.
			assertRunReports("ERROR 45600: Subbasin \"Sub-1\": the coefficients of the Fort Worth regression are not in the program.");
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	@Test
	void runWithATwoDSubbasinWithoutItsMeshSaysSo(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			createProject(dir, node);
			SubbasinElement subbasin = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
			assertEquals(0, basin.connect("Sub-1", "Junction-1", true));
			// lumped, as a subbasin read from a basin file without a discretization
			subbasin.setDiscretization(subbasin.getSpecification());
			subbasin.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
			List<String> errors = new ArrayList<>();
			assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
			// the 2-D model's own checks: no unstructured mesh discretization
			assertTrue(errors.contains("ERROR 45450: Sub-1"), errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** Eleven subbasins compute side by side (ElementComputeTask): one whose rain is missing stops the run. */
	@Test
	void runWithMissingRainInOneOfElevenSubbasinsFails(@TempDir Path dir) {
		// Eleven subbasins of area 10, each draining to the one outlet junction.
		StringBuilder basinText = new StringBuilder("Basin: Many\nEnd:\n\n");
		for (int i = 1; i <= 11; i++) {
			basinText.append("Subbasin: S-" + i + "\n     Area: 10\n     Downstream: Outlet\nEnd:\n\n");
		}
		basinText.append("Junction: Outlet\nEnd:\n");
		// The failure surfaces as SubbasinRuns.outletFlows throwing an AssertionError whose
		// message is exactly "run failed", not as a returned code.
		AssertionError failed = assertThrows(AssertionError.class,
				() -> SubbasinRuns.outletFlows(dir, basinText.toString(), 1.0, -Float.MAX_VALUE));
		assertEquals("run failed", failed.getMessage());
	}

	/** Run 1 does not compute (-1) and reports the error to the message log. */
	private void assertRunReports(String error) throws Exception {
		List<String> errors = new ArrayList<>();
		assertEquals(-1, computeLoggingErrors(project.getRunManager().getRun("Run 1"), errors));
		// Membership is exact: the full message text must be in the list.
		assertTrue(errors.contains(error), errors.toString());
	}

	/** The run's compute result; the errors it reports to the message log are added to the list. */
	private static int computeLoggingErrors(Run run, List<String> errors) throws Exception {
		// A one-element array lets the lambda store the result, since a lambda cannot assign a
		// captured local int.
		int[] result = new int[1];
		// ErrorLog.during runs the compute and returns the errors logged meanwhile; they are
		// appended, so callers that compute more than once clear the list between runs.
		errors.addAll(ErrorLog.during(() -> result[0] = run.compute()));
		return result[0];
	}
}
