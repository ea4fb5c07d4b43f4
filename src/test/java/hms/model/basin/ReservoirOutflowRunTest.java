/*
 * Runs whole projects to check how a basin file's reservoirs route a known hydrograph under each
 * route method, then checks the outflow against hand-computed hydraulics or gage values. compute
 * builds a throwaway project with a unique preferences node, shared paired-data tables and gages,
 * writes the basin text, links an in-memory Inflow element above Junction-1 and runs the
 * computation. It then gives the acquired reservoir to a per-test check lambda. Most checks also
 * call assertMassBalance, which integrates inflow minus outflow with the trapezoid rule and
 * compares the result with the pool's storage change. Several checks write the basin back out and
 * reopen it with Basin.open to confirm that the route's structures survive the round trip.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.EvaporationMethod;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.MonthlyEvaporation;
import hms.model.basin.sediment.DamSeepage;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.IntToDoubleFunction;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reservoirs of a basin file (Basin.open through the basin file reader) computed by a run: a
 * triangular hydrograph enters a pond (1,000,000 m3 per metre above elevation 100) routed by each
 * method of the file; the outflow follows the method's hydraulics and the pool keeps continuity.
 */
class ReservoirOutflowRunTest {

	/**
	 * The control window runs from 0000 on one day to 0000 the next at 60 minutes, so every series
	 * here has 24 hourly steps and 25 values, with indices 0 through PERIODS.
	 */
	static final int PERIODS = 24;

	/** A junction outside the basin whose outflow is a triangle peaking at 60 m3/s in period 6. */
	static class Inflow extends JunctionElement {
		/**
		 * The element never appears in the basin file; compute creates it after the basin is
		 * opened and links it to Junction-1.
		 */
		Inflow(Basin basin) {
			super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		/**
		 * Rises 10 per period to 60 at period 6, then falls 5 per period. For example, period 3
		 * gives 30, period 10 gives 60 - 20 = 40, and period 18 and every later period give 0
		 * because of the max with zero.
		 */
		static double flow(int period) {
			return period <= 6 ? 10.0 * period : Math.max(0.0, 60.0 - 5.0 * (period - 6));
		}

		@Override
		public ComputeState runPeriod(int period, HecTime time, int interval) {
			// The reset runs only once, at period 1, before that period's value is set, so later
			// periods add to a series already started.
			if (period == 1) {
				resetForSimulation();
			}
			// Writes the triangle into this junction's own inflow series, and the ordinary
			// junction computation then produces the period's outflow from it.
			getInflowSeries().setValue(period, flow(period));
			return computePeriodInternal(period, time, interval);
		}
	}

	/** The basin file with the reservoir's route records. */
	static String basinFile(String... route) {
		// Builds the chain Junction-1, Reservoir-1, Outlet. The route records are placed between
		// the reservoir's Downstream record and its End, joined with the platform line separator
		// like the rest of the text.
		return String.join(System.lineSeparator(),
				"Basin: Upper", "End:", "",
				"Junction: Junction-1", "     Downstream: Reservoir-1", "End:", "",
				"Reservoir: Reservoir-1", "     Downstream: Outlet", String.join(System.lineSeparator(), route), "End:", "",
				"Junction: Outlet", "End:", "");
	}

	/** Opens the basin file in a new project, computes its run and checks the reservoir computed. */
	static void compute(Path dir, String basin, Consumer<Reservoir> check) throws Exception {
		// The nanoTime suffix gives each call its own settings node, and the finally block removes
		// that node, so settings do not carry over between tests.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			// The registry's model has to be set before the ProjectManager and the tables are
			// created, because table() and gage() reach their managers through ModelRegistry.
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			// Storage runs from 0 at elevation 100 to 10000 thousand m3 at 110. The
			// controlled-outflow tests use this table as the pond.
			table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 110}, new double[] {0, 10000});
			table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 1000, 2000, 4000},
					new double[] {0, 20, 50, 150});
			// Storage drops from 1000 to 800 on its last row; only the validation test switches to
			// this table.
			table("Bent SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 1000, 800}, new double[] {0, 20, 50});
			// Gives 0.5 m3/s per metre of head, which is the slope the seepage test checks.
			table("Seep", PairedDataType.STAGE_FLOW_TABLE, new double[] {0, 10}, new double[] {0, 5});
			table("Crest", PairedDataType.DISTANCE_ELEVATION_TABLE, new double[] {0, 10, 20, 30, 40, 50, 60, 70},
					new double[] {103, 102, 101, 100.5, 100.5, 101, 102, 103});
			// The tables and gages exist in the project before the basin text is written and
			// opened, so the names in the route records can be found when acquire reads them.
			releaseGage();
			BasinModel model = project.createNewBasin("Upper", "", false);
			// Overwrites the file that createNewBasin just made, so acquire reads the test's
			// records rather than an empty basin.
			Files.writeString(dir.resolve("Upper.basin"), basin);
			project.addMetProxy(new MetProxy(new MetModel("Met")));
			ControlHandle control = project.createNewControl("Jan", "", false);
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("02Jan2020", "0000"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			// In the headwater and sink tests there is no Junction-1, so no Inflow is linked and
			// the reservoir gets its water only from what the file defines.
			Basin opened = model.acquire();
			Reservoir reservoir = assertInstanceOf(Reservoir.class, opened.getElement("Reservoir-1"));
			if (opened.getElement("Junction-1") != null) {
				// The test expects linkTo to return 0.
				assertEquals(0, new Inflow(opened).linkTo(opened.getElement("Junction-1"), true));
			}
			// The check runs while the basin is still acquired, so it sees the reservoir objects
			// this run filled. The model is released only after the check passes.
			assertEquals(0, run.compute());
			check.accept(reservoir);
			model.release();
		} finally {
			// Runs even when a check fails: it detaches the project, clears the registry's model
			// and deletes the preferences node.
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	static void table(String name, PairedDataType type, double[] x, double[] y) {
		TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
		table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
		// Storage-outflow tables take THOU M3 against M3/S, and elevation-storage tables take M
		// against THOU M3. Any other type, such as the stage-flow and distance-elevation tables,
		// gets M against M3/S.
		table.setUnits(type == PairedDataType.STORAGE_OUTFLOW_TABLE ? "THOU M3" : "M",
				type == PairedDataType.ELEVATION_STORAGE_TABLE ? "THOU M3" : "M3/S", false);
	}

	/** The release a flow gage records, hourly from the start of the run. */
	static double release(int period) {
		// Gives 4.0 at period 0, 8.0 at period 8 and 16.0 at period 24.
		return 4.0 + 0.5 * period;
	}

	static void releaseGage() {
		// The specified-outflow test names this gage as its Outflow Gage.
		gage("Release", GageType.FLOW_GAGE, "M3/S", ReservoirOutflowRunTest::release);
		// the gate closed for the first half of the run, open after
		gage("Open Later", GageType.PERCENT, "%", i -> i < PERIODS / 2 ? 0.0 : 100.0);
	}

	/**
	 * Adds the gage with a 60-minute interval and writes PERIODS + 1 instantaneous values starting
	 * at the run's start time, one per period index. The values go to the series of the gage's
	 * active variant.
	 */
	static void gage(String name, GageType type, String units, IntToDoubleFunction value) {
		DataGage gage = ModelRegistry.getGageManager().addGage(name, "", type);
		gage.setIntervalValue(60, false);
		TimeSeriesContainer series = new TimeSeriesContainer();
		// PERIODS + 1 values are needed because both ends of the window, index 0 and index 24, are
		// read.
		series.values = new double[PERIODS + 1];
		for (int i = 0; i <= PERIODS; i++) {
			series.values[i] = value.applyAsDouble(i);
		}
		series.numberValues = series.values.length;
		series.startTime = new HecTime("01Jan2020", "0000").value();
		series.interval = 60;
		series.units = units;
		series.type = "INST-VAL";
		gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
	}

	/**
	 * Skips index 0 and starts from 0.0, so the peak is never negative and ignores the initial
	 * value.
	 */
	static double peak(TimeSeriesRecord series) {
		double peak = 0.0;
		for (int i = 1; i <= PERIODS; i++) {
			peak = Math.max(peak, series.getValue(i));
		}
		return peak;
	}

	/** Storage change (1000 m3) equals inflow less outflow volume over the run, step by step. */
	static void assertMassBalance(Reservoir reservoir) {
		assertMassBalance(reservoir, 0.0);
	}

	/** The same, with a loss (1000 m3) taken from the pool besides the outflow. */
	private static void assertMassBalance(Reservoir reservoir, double loss) {
		// The pool's storage series (1000 m3) is read from the route that computes the reservoir,
		// and the outflow is read from the reservoir.
		ReservoirRoute route = reservoir.findComputationAncestor();
		TimeSeriesRecord storage = route.findData(SeriesTag.of(SeriesKind.STORAGE));
		TimeSeriesRecord outflow = reservoir.getOutflowRecord();
		double volume = 0.0;
		for (int i = 1; i <= PERIODS; i++) {
			// Each step's average flow in m3/s times 3600 s, divided by 1000, gives 1000 m3. For
			// example, 10 m3/s held for an hour is 36. The inflow at index 0 is taken as flow(1),
			// so the first step's inflow averages (10 + 10) / 2.
			volume += ((Inflow.flow(i - 1 == 0 ? 1 : i - 1) + Inflow.flow(i)) / 2.0
					- (outflow.getValue(i - 1) + outflow.getValue(i)) / 2.0) * 3600.0 / 1000.0;
		}
		// The tolerance is 0.1% of the integrated volume plus 0.001, so a run whose volume is near
		// zero still needs a near-exact balance.
		assertEquals(volume - loss, storage.getValue(PERIODS) - storage.getValue(0), 1e-3 * Math.abs(volume) + 1e-3);
	}

	/**
	 * Tests replace these records by array index (0 route, 2 initial elevation, 5 solution, 8
	 * chart, 9 scale), so the order of the array must stay as it is.
	 */
	static String[] culvert(double diameter) {
		return new String[] {"     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES",
				"     Initial Elevation: 100", "     Outlet: Culvert", "     Conduit Outlet: Main",
				"     Solution: Automatic", "     Shape: Circular", "     Barrels: 1", "     Chart: 1", "     Scale: 1",
				"     Length: 30", "     Diameter: " + diameter, "     Inlet Elevation: 100",
				"     Inlet Coefficient: 0.5", "     Outlet Elevation: 99", "     Outlet Coefficient: 1",
				"     Manning n: 0.013", "     End Outlet:"};
	}

	@Test
	void modifiedPulsAttenuatesThePeakAndKeepsTheVolume(@TempDir Path dir) throws Exception {
		// The peak has to land strictly between 1 and the inflow's own peak of 60, which shows the
		// pool both passes water and attenuates it.
		compute(dir, basinFile("     Route: Modified Puls", "     Storage-Outflow Table: Pond SO"), reservoir -> {
			double peak = peak(reservoir.getOutflowRecord());
			assertTrue(peak > 1.0 && peak < 60.0, "peak " + peak);
			assertMassBalance(reservoir);
			// the combined inflow the results list is the inflow the route computed from
			assertEquals(Inflow.flow(3), reservoir.combinedInflow().getValue(3), 1e-9);
			// the pool's storage is in the run's store with the outflow
			HecTimeSeries stored = new HecTimeSeries();
			// Reads the storage the run wrote to the project's Alpha.dss under the reservoir's
			// STORAGE pathname for this run, and compares its last value with the route's series.
			stored.setDSSFileName(dir.resolve("Alpha.dss").toString());
			stored.setPathname("//RESERVOIR-1/STORAGE/01JAN2020/1HOUR/RUN:RUN 1/");
			TimeSeriesContainer read = new TimeSeriesContainer();
			stored.read(read, true);
			TimeSeriesRecord storage = reservoir.findComputationAncestor().findData(SeriesTag.of(SeriesKind.STORAGE));
			assertEquals(storage.getValue(PERIODS), read.values[PERIODS], 1e-6);
		});
	}

	/**
	 * Below a reach and the pool the flow is defined from the window's first time: a steady
	 * 10 M3/S baseflow passes through.
	 */
	@Test
	void sinkBelowTheReservoirHasItsFlowFromTheWindowStart(@TempDir Path dir) throws Exception {
		// A recession factor of 1 and a threshold of 0 hold the baseflow at the initial 10 m3/s.
		// The reach lags it by 60 minutes, and every index from 0 through 24, including index 0,
		// must show exactly 10 at the sink.
		compute(dir, String.join(System.lineSeparator(), "Basin: Upper", "     Unit System: 2", "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: R-1", "     Baseflow: Recession",
				"     Initial Discharge: 10", "     Recession Factor: 1", "     Threshold Flow: 0", "End:", "",
				"Reach: R-1", "     Downstream: Reservoir-1", "     Route: Lag", "     Lag: 60", "End:", "",
				"Reservoir: Reservoir-1", "     Downstream: Outlet", "     Route: Modified Puls",
				"     Storage-Outflow Table: Pond SO", "End:", "",
				"Junction: Outlet", "     Downstream: Sink-1", "End:", "", "Sink: Sink-1", "End:", ""), reservoir -> {
			for (int i = 0; i <= PERIODS; i++) {
				assertEquals(10.0, reservoir.getNetwork().getElement("Sink-1").getOutflow().getValue(i), 1e-9, "period " + i);
			}
		});
	}

	@Test
	void largerCulvertPassesMore(@TempDir Path dir) throws Exception {
		// An array is used because the lambdas cannot assign a local variable. The separate
		// directories a and b give the two runs separate projects.
		double[] peaks = new double[2];
		compute(dir.resolve("a"), basinFile(culvert(1.0)), reservoir -> {
			peaks[0] = peak(reservoir.getOutflowRecord());
			assertMassBalance(reservoir);
		});
		compute(dir.resolve("b"), basinFile(culvert(2.0)), reservoir -> {
			peaks[1] = peak(reservoir.getOutflowRecord());
			assertMassBalance(reservoir);
		});
		// The 2 m culvert must pass more than twice the 1 m culvert's peak, and the 1 m peak must
		// exceed 0.5.
		assertTrue(peaks[0] > 0.5 && peaks[1] > 2.0 * peaks[0], peaks[0] + " vs " + peaks[1]);
	}

	/**
	 * A corrugated metal pipe mitered to the slope (HDS-5 chart 2, scale 2) under inlet control,
	 * submerged: HW / D = c x^2 + Y + 0.7 S (Ks +0.7 for a mitered inlet), x = 1.811 Q / (A D^0.5).
	 */
	@Test
	void miteredCulvertInletTakesItsSlopeCorrection(@TempDir Path dir) throws Exception {
		String[] route = culvert(1.0);
		// A starting pool at 102 gives a head of 2 m over the 100 m inlet, so HW / D = 2 for the 1
		// m pipe from the very first value.
		route[2] = "     Initial Elevation: 102";
		route[5] = "     Solution: Inlet Control";
		route[8] = "     Chart: 2";
		route[9] = "     Scale: 2";
		compute(dir, basinFile(route), reservoir -> {
			// Solving for x with S = (100 - 99) / 30, and with the test's Y of 0.75 and c of
			// 0.0463, gives (2 - 0.75 - 0.0233) / 0.0463 = 26.49, so x is about 5.147.
			double x = Math.sqrt((2.0 - 0.75 - 0.7 / 30.0) / 0.0463);
			// Q = x A D^0.5 / 1.811 with A = pi / 4 and D = 1 gives about 5.147 * 0.7854 / 1.811 =
			// 2.23 m3/s. This is checked at index 0, the outflow at the initial pool.
			assertEquals(x * Math.PI / 4.0 / 1.811, reservoir.getOutflowRecord().getValue(0), 1e-6);
		});
	}

	@Test
	void closedGatePassesNothingAndTheSpillwayFollowsTheWeirEquation(@TempDir Path dir) throws Exception {
		// With the gate opening at 0, only the 10 m spillway with its 100.8 crest can release
		// water.
		compute(dir, basinFile("     Route: Controlled Outflow",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100",
				"     Outlet: Gated Orifice", "     Conduit Outlet: Main", "     Invert Elevation: 100", "     Width: 2",
				"     Height: 1.5", "     Gate Opening: 0", "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6",
				"     Weir Coefficient: 1.7", "     End Outlet:",
				"     Spillway: Broad-Crested Spillway", "     Spillway Outlet: Main", "     Length: 10",
				"     Crest Elevation: 100.8", "     Coefficient: 1.7", "     End Spillway:"), reservoir -> {
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			TimeSeriesRecord stage = reservoir.findComputationAncestor().getStageSeries();
			assertTrue(peak(outflow) > 0.0);
			for (int i = 0; i <= PERIODS; i++) {
				double head = stage.getValue(i) - 100.8;
				// Weir flow is 1.7 * 10 * head^1.5. At a stage of 101 the head is 0.2, which gives
				// 17 * 0.0894 = 1.52 m3/s; at or below the crest the flow is 0.
				assertEquals(head <= 0 ? 0.0 : 1.7 * 10 * Math.pow(head, 1.5), outflow.getValue(i), 1e-9, "period " + i);
			}
			assertMassBalance(reservoir);

			// saved and opened again, the reservoir keeps its structures
			Path copy = dir.resolve("Copy.basin");
			// The test expects write to return 0. Structures are read back in file order: index 0
			// is the gated outlet and index 1 is the spillway.
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute route = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			GateOrificeWeir gate = assertInstanceOf(GateOrificeWeir.class, route.getStructures().get(0));
			assertEquals(0.0, gate.getGateOpening().value(), 0.0);
			assertEquals(100.8, assertInstanceOf(Weir.class, route.getStructures().get(1)).getCrestElevation(), 0.0);
		});
	}

	@Test
	void spillwayCountAddsASpillwayThatTheBasinFileKeeps(@TempDir Path dir) throws Exception {
		// The route starts with no outlet, spillway or dam-top records.
		compute(dir, basinFile("     Route: Controlled Outflow",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100"), reservoir -> {
			ControlledOutflowRoute route = (ControlledOutflowRoute) reservoir.findComputationAncestor();
			// The count is raised to 2 and then lowered to 1, so the route ends with one spillway,
			// which is checked after the round trip.
			route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 2);
			route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
			route.setDamTopCount(StructureType.LEVEL_DAM_TOP, 1);
			route.setEvaporationMethod(EvaporationMethod.MONTHLY_EVAPORATION);
			Weir spillway = assertInstanceOf(Weir.class, route.getStructures().get(0));
			spillway.setLength(10);
			spillway.setCrestElevation(100.8);
			spillway.setCoefficient(1.7);
			// At a pool of 101 the expected discharge is the spillway's weir flow alone, 1.52
			// m3/s.
			assertEquals(1.7 * 10 * Math.pow(0.2, 1.5), route.discharge(101.0, false), 1e-9);

			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			// One spillway, one dam top and no outlets must come back from the written file.
			assertEquals(1, read.getSpillwayCount());
			assertEquals(1, read.getDamTopCount());
			assertEquals(0, read.getOutletCount());
			assertEquals(100.8, assertInstanceOf(Weir.class, read.getStructures().get(0)).getCrestElevation(), 0.0);
			// a monthly evaporation with no rate entered writes no rate lines
			assertInstanceOf(MonthlyEvaporation.class, read.getEvaporation());
			// assertDoesNotThrow wraps readString, which can throw IOException. An indexOf of -1
			// means no "Evaporation Rate" text appears anywhere in the file.
			assertEquals(-1, assertDoesNotThrow(() -> Files.readString(copy)).indexOf("Evaporation Rate"));
		});
	}

	@Test
	void monthlyEvaporationTakesDepthTimesPoolAreaFromTheStorage(@TempDir Path dir) throws Exception {
		String[] route = culvert(1.0);
		// Makes room for 14 more records: the method line, 12 rate lines filled below, and the End
		// line.
		String[] records = Arrays.copyOf(route, route.length + 14);
		records[route.length] = "     Evaporation: Monthly Evaporation";
		Arrays.fill(records, route.length + 1, route.length + 13, "     Evaporation Rate: 310");
		records[route.length + 13] = "     End Evaporation:";
		compute(dir, basinFile(records), reservoir -> {
			// 310 mm over January's 31 days from the 1,000,000 m2 pool: 10,000 m3 in the day
			assertMassBalance(reservoir, 10.0);
			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			// All 12 rates are 310, so any month's index gives the same value; index 6 is checked.
			assertEquals(310.0, ((MonthlyEvaporation) read.getEvaporation()).getRates()[6].getStoredValue().value(), 1e-9);
		});
	}

	@Test
	void damSeepageReleasesWhatItsTableGivesForTheHead(@TempDir Path dir) throws Exception {
		// The seepage goes to the main outlet, using the Seep table for the pool's head.
		compute(dir, basinFile("     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES",
				"     Initial Elevation: 100", "     Dam Seepage: Tabular Seepage", "     Dam Seepage Outlet: Main",
				"     Pool-To-Tailwater Table Name: Seep", "     End Dam Seepage:"), reservoir -> {
			TimeSeriesRecord stage = reservoir.findComputationAncestor().getStageSeries();
			assertTrue(peak(reservoir.getOutflowRecord()) > 0.1);
			// Index 0 is not checked. From period 1 on, the outflow must equal 0.5 per metre of
			// stage above 100.
			for (int i = 1; i <= PERIODS; i++) {
				assertEquals(0.5 * (stage.getValue(i) - 100), reservoir.getOutflowRecord().getValue(i), 1e-6, "period " + i);
			}
			assertMassBalance(reservoir);
			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			assertEquals("Seep", ((DamSeepage) read.getDamSeepage()).getPoolTableName());
		});
	}

	@Test
	void damSeepageToTheAuxiliaryOutletIsTheAuxiliaryFlow(@TempDir Path dir) throws Exception {
		compute(dir, basinFile("     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES",
				"     Initial Elevation: 100", "     Dam Seepage: Tabular Seepage", "     Dam Seepage Outlet: Auxiliary",
				"     Pool-To-Tailwater Table Name: Seep", "     End Dam Seepage:"), reservoir -> {
			// With the Auxiliary outlet chosen, the seepage has to show up in the route's
			// auxiliary flow series, which must exist and peak above 0.1.
			TimeSeriesRecord auxiliary = reservoir.findComputationAncestor().getAuxiliaryFlowSeries();
			assertTrue(auxiliary != null && peak(auxiliary) > 0.1);
		});
	}

	@Test
	void percentGateControlOpensTheGateAsItsGageSays(@TempDir Path dir) throws Exception {
		// The gage named by the gate control reads 0% for the first 12 periods and 100% after,
		// with a maximum opening of 1.
		compute(dir, basinFile("     Route: Controlled Outflow",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100",
				"     Outlet: Gated Orifice", "     Conduit Outlet: Main", "     Invert Elevation: 100", "     Width: 2",
				"     Height: 1.5", "     Gate Opening: 1.5", "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6",
				"     Weir Coefficient: 1.7", "     Gate Control: Percent Time Series", "     Maximum Gate Opening: 1",
				"     Percent Gage Name: Open Later", "     End Gate Control:", "     End Outlet:"), reservoir -> {
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			// With the gage at 0%, indices 0 through 11 must release exactly nothing.
			for (int i = 0; i < PERIODS / 2; i++) {
				assertEquals(0.0, outflow.getValue(i), 0.0, "period " + i);
			}
			// The last period, after the gage has switched to 100%, must release more than 1 m3/s.
			assertTrue(outflow.getValue(PERIODS) > 1.0, "open " + outflow.getValue(PERIODS));
			assertMassBalance(reservoir);
			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			PercentGateControl control = assertInstanceOf(PercentGateControl.class,
					((GateOrificeWeir) read.getStructures().get(0)).getGateControl());
			assertEquals("Open Later", control.getPercentGageName());
		});
	}

	@Test
	void maximumReleaseRuleCapsTheRelease(@TempDir Path dir) throws Exception {
		compute(dir, basinFile(ruleBased("Maximum Release Main", "3")), reservoir -> {
			// The 2 m culvert could pass more, so a peak of exactly 3 shows the rule caps the
			// release.
			assertEquals(3.0, peak(reservoir.getOutflowRecord()), 1e-9);
			assertMassBalance(reservoir);
		});
	}

	/**
	 * A maximum rate of change of 0.5 (m3/s per hour) holds the culvert's release, which would rise
	 * faster, to 0.5 an hour from period 6 to 16 (hourly steps), and the pool keeps continuity.
	 */
	@Test
	void maximumRateOfChangeRuleHoldsTheReleaseRise(@TempDir Path dir) throws Exception {
		compute(dir, basinFile(ruleBased("Maximum Rate Of Change", "0.5")), reservoir -> {
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			// Each of the 11 steps from period 5 to period 16 rises by exactly 0.5, so period 16
			// stands 5.5 above period 5.
			for (int k = 6; k <= 16; k++) {
				assertEquals(0.5, outflow.getValue(k) - outflow.getValue(k - 1), 1e-9, "period " + k);
			}
			assertMassBalance(reservoir);
		});
	}

	/** The 2 m culvert's pond routed by rules, with one release rule of the kind and value given. */
	private static String[] ruleBased(String rule, String value) {
		// Only the route record changes; the two rule records are added after End Outlet.
		String[] route = culvert(2.0);
		route[0] = "     Route: Rule Based";
		String[] rules = Arrays.copyOf(route, route.length + 2);
		rules[route.length] = "     Release Rule: " + rule;
		rules[route.length + 1] = "     Release Rule Value: " + value;
		return rules;
	}

	@Test
	void outletTowerFillsThroughItsLevelAndDrainsThroughItsBaseOrifice(@TempDir Path dir) throws Exception {
		// With a hydraulic conductivity of 0 and a single level whose sill is at 100, water passes
		// through the 1 m by 1 m opening and drains through the base orifice at 99.
		compute(dir, basinFile("     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES",
				"     Initial Elevation: 100", "     Outlet: Outlet Tower", "     Conduit Outlet: Main",
				"     Number Of Levels: 1", "     Base Elevation: 99", "     Cross Section Area: 4",
				"     Base Orifice Area: 0.5", "     Base Orifice Coefficient: 0.6", "     Hydraulic Conductivity: 0",
				"     Outlet Level: 1", "     Number of Openings: 1", "     Opening Height: 1", "     Opening Width: 1",
				"     Sill Elevation: 100", "     Orifice Coefficient: 0.6", "     Weir Coefficient: 1.7",
				"     End Outlet Level: 1", "     End Outlet Tower:"), reservoir -> {
			double peak = peak(reservoir.getOutflowRecord());
			// the base orifice passes at most C A sqrt(2 g H) under the pool's head over the base
			double pool = 0.0;
			for (int i = 0; i <= PERIODS; i++) {
				pool = Math.max(pool, reservoir.findComputationAncestor().getStageSeries().getValue(i));
			}
			// The bound uses the highest stage in the run as H. For example, a pool of 101 gives
			// 0.6 * 0.5 * sqrt(2 * 9.80665 * 2) = 1.88 m3/s.
			assertTrue(peak > 0.1 && peak <= 0.6 * 0.5 * Math.sqrt(2 * 9.80665 * (pool - 99)) + 1e-6, "peak " + peak);
			assertMassBalance(reservoir);
		});
	}

	@Test
	void specifiedOutflowReleasesTheGagedFlow(@TempDir Path dir) throws Exception {
		// The release comes from the "Release" gage rather than from hydraulics, while the storage
		// still moves along Pond ES.
		compute(dir, basinFile("     Route: Specified Outflow", "     Outflow Gage: Release",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100"), reservoir -> {
			// Starts at period 1, so only the gaged values the run computed are compared, not the
			// initial value.
			for (int i = 1; i <= PERIODS; i++) {
				assertEquals(release(i), reservoir.getOutflowRecord().getValue(i), 1e-9, "period " + i);
			}
			assertMassBalance(reservoir);
		});
	}

	@Test
	void storageTableThatDoesNotRiseIsAnError(@TempDir Path dir) throws Exception {
		compute(dir, basinFile("     Route: Modified Puls", "     Storage-Outflow Table: Pond SO"), reservoir -> {
			// The test expects validate to return 0 for Pond SO.
			assertEquals(0, reservoir.findComputationAncestor().validate());
			((ModifiedPulsRoute) reservoir.findComputationAncestor()).setStorageOutflowTable("Bent SO");
			// After switching to Bent SO, whose storage falls on its last row, the test expects
			// validate to return 1.
			assertEquals(1, reservoir.findComputationAncestor().validate());
		});
	}

	@Test
	void headwaterModifiedPulsReservoirDrainsItsInitialStorage(@TempDir Path dir) throws Exception {
		// Has no Junction-1, so compute links no Inflow and the reservoir has no element above it.
		String basin = String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
				"Reservoir: Reservoir-1", "     Downstream: Outlet", "     Route: Modified Puls",
				"     Storage-Outflow Table: Pond SO", "     Initial Storage: 2000", "End:", "",
				"Junction: Outlet", "End:", "");
		compute(dir, basin, reservoir -> {
			// no element above it: zero inflow, and the pool drains from its initial 2000 (50 m3/s)
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			// The initial storage of 2000 lies on the Pond SO row for 50 m3/s.
			assertEquals(50.0, outflow.getValue(0), 1e-9);
			// 2 S2 / dt + O2 = 2 (2000) / 3.6 - 50 on the table's rows 1000..2000: O2 = 44.877
			assertEquals(20.0 + 30.0 * (4000.0 / 3.6 - 50.0 - 2000.0 / 3.6 - 20.0) / (2000.0 / 3.6 + 30.0),
					outflow.getValue(1), 1e-6);
			for (int i = 1; i <= PERIODS; i++) {
				// With no inflow, the outflow must fall strictly at every period and never go
				// below zero.
				assertTrue(outflow.getValue(i) >= 0.0 && outflow.getValue(i) < outflow.getValue(i - 1),
						"period " + i + ": " + outflow.getValue(i));
			}
		});
	}
}
