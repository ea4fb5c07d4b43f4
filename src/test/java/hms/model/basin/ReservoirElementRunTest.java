/*
 * Puts a reservoir element, which the basin file does not contain, between a junction fed with a
 * test hydrograph and the outlet, then runs a day of hourly periods. The compute helper builds the
 * project, registers tables and a release gage, turns the route lines into property records for
 * the reservoir, links the chain and runs callbacks before and after the run. The tests exercise
 * Modified Puls, culverts, an auxiliary outlet, a rule-based cap, specified outflow, a dam break,
 * a gage release and adaptive steps, and most of them check the volume balance. The tables,
 * Inflow, PERIODS, peak and release all come from ReservoirOutflowRunTest; the last test links
 * elements without a run.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003's ReservoirElement routed by each family of its route methods in a run: the element reads
 * its "Route:" records, sits between a junction that takes a triangular hydrograph and the outlet,
 * and computes each period of the run through its own compute (its route is the reservoir route
 * of its method).
 */
class ReservoirElementRunTest {

	/** The reservoir element; the basin does not hold it yet, so it starts the (one) run itself. */
	static class Pond extends ReservoirElement {
		/**
		 * Never cleared, so one Pond serves one run; a second run would start without a reset.
		 */
		private boolean started;

		Pond(Basin basin) {
			// Wraps a ReachInput2 named "Pond" on the given basin.
			super(new ReachInput2("Pond", 98, basin, 0.0, 0.0, 0.0, 0.0));
		}

		@Override
		public synchronized ComputeState runPeriod(int period, HecTime time, int interval) {
			// Nothing else resets this element because the basin does not hold it, so the first
			// period resets it before its compute.
			if (!started) {
				started = true;
				resetForSimulation();
			}
			return super.runPeriod(period, time, interval);
		}
	}

	private static void compute(Path dir, Consumer<ReservoirElement> check, String... route) throws Exception {
		// The overload without a before step passes a callback that does nothing.
		compute(dir, pond -> {
		}, check, route);
	}

	private static void compute(Path dir, Consumer<ReservoirElement> before, Consumer<ReservoirElement> check,
			String... route) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			// Storage climbs 0 to 10000 over elevations 100 to 110, and outflow rises 0, 20, 50,
			// 150 as storage rises 0, 1000, 2000, 4000.
			ReservoirOutflowRunTest.table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 110},
					new double[] {0, 10000});
			ReservoirOutflowRunTest.table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE,
					new double[] {0, 1000, 2000, 4000}, new double[] {0, 20, 50, 150});
			// Storage here goes 0, 1000, then falls to 800; the error test reads this table to get
			// a storage column that does not rise.
			ReservoirOutflowRunTest.table("Bent SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 1000, 800},
					new double[] {0, 20, 50});
			ReservoirOutflowRunTest.releaseGage();
			BasinModel model = project.createNewBasin("Upper", "", false);
			// The file holds only junctions; "Side" exists so that it can serve as the auxiliary
			// target.
			Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(), "Basin: Upper", "End:",
					"", "Junction: Junction-1", "End:", "", "Junction: Outlet", "End:", "", "Junction: Side", "End:", ""));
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

			// Held open over the run so that the run computes this basin object, the one the
			// reservoir is linked into.
			Basin opened = model.acquire();
			Pond pond = new Pond(opened);
			List<PropertyEntry> records = new ArrayList<>();
			for (String line : route) {
				// Every route line must contain a colon, since indexOf returns -1 otherwise and
				// substring then throws.
				int colon = line.indexOf(':');
				records.add(new PropertyEntry(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
			}
			pond.readParameters(records);
			assertEquals(0, new ReservoirOutflowRunTest.Inflow(opened).linkTo(opened.getElement("Junction-1"), true));
			// The chain is Inflow to Junction-1 to the reservoir to Outlet; each link must return
			// 0.
			assertEquals(0, opened.getElement("Junction-1").linkTo(pond, true));
			assertEquals(0, pond.linkTo(opened.getElement("Outlet"), true));
			// Runs after linking and before compute, so a before step can point the reservoir at a
			// linked element such as Side.
			before.accept(pond);
			assertEquals(0, run.compute());
			check.accept(pond);
			model.release();
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** Storage change (1000 m3) equals inflow less outflow volume over the run. */
	private static void assertMassBalance(ReservoirElement pond) {
		TimeSeriesRecord storage = pond.getRouteElement().getSeries(SeriesDescriptor.of(SeriesKind.STORAGE));
		TimeSeriesRecord inflow = pond.getRouteElement().getInflowSeriesSource();
		TimeSeriesRecord outflow = pond.getOutflow();
		double volume = 0.0;
		for (int i = 1; i <= ReservoirOutflowRunTest.PERIODS; i++) {
			// Each hourly period adds the trapezoid mean of inflow less the trapezoid mean of
			// outflow, times 3.6 (3600 s / 1000) to turn a flow over one hour into thousands of
			// cubic metres. For example, means of 10 and 4 add 21.6.
			volume += ((inflow.getValue(i - 1) + inflow.getValue(i)) / 2.0
					- (outflow.getValue(i - 1) + outflow.getValue(i)) / 2.0) * 3.6;
		}
		double change = storage.getValue(ReservoirOutflowRunTest.PERIODS) - storage.getValue(0);
		// The tolerance is 0.1 percent of the volume plus 0.001, so a volume near zero still
		// passes when the change is near zero.
		assertEquals(volume, change, 1e-3 * Math.abs(volume) + 1e-3);
	}

	@Test
	void modifiedPulsAttenuatesThePeak(@TempDir Path dir) throws Exception {
		compute(dir, pond -> {
			assertEquals(BasinOutflowType.MODIFIED_PULS, pond.getRouteMethod());
			double peak = ReservoirOutflowRunTest.peak(pond.getOutflow());
			assertTrue(peak > 1.0 && peak < 60.0, "peak " + peak);
			assertMassBalance(pond);
			// a copy of the element (copy and paste) routes by the same table
			ReservoirElement copy = new ReservoirElement(pond.getNetwork(), pond);
			assertEquals("Pond SO", ((ModifiedPulsRoute) copy.getRouteElement())
					.getStorageOutflowTable());
			// its block in a basin file reads back into an element with the same route
			StringWriter text = new StringWriter();
			pond.writeData(new PrintWriter(text, true));
			List<PropertyEntry> records = new ArrayList<>();
			for (String line : text.toString().split("\\R")) {
				int colon = line.indexOf(':');
				// Lines without a colon, or starting with one, are not records and are skipped.
				if (colon > 0) {
					records.add(new PropertyEntry(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
				}
			}
			// Read into a fresh Pond on the same network, so only the written records carry the
			// route.
			ReservoirElement reopened = new Pond(pond.getNetwork());
			reopened.readParameters(records);
			assertEquals("Pond SO", ((ModifiedPulsRoute) reopened.getRouteElement())
					.getStorageOutflowTable());
		}, "Route: Modified Puls", "Storage-Outflow Table: Pond SO");
	}

	@Test
	void storageTableThatDoesNotRiseIsAnError(@TempDir Path dir) throws Exception {
		compute(dir, pond -> {
			assertEquals(0, pond.countErrors());
			pond.readParameters(List.of(new PropertyEntry("Route", "Modified Puls"),
					new PropertyEntry("Storage-Outflow Table", "Bent SO")));
			// Reading parameters alone raises the error, without another run.
			assertEquals(1, pond.countErrors());
		}, "Route: Modified Puls", "Storage-Outflow Table: Pond SO");
	}

	@Test
	void outflowStructuresPassMoreThroughALargerCulvert(@TempDir Path dir) throws Exception {
		double[] peaks = new double[2];
		for (int k = 0; k < 2; k++) {
			// An effectively final copy of k for the lambda; each size runs in its own
			// subdirectory.
			int n = k;
			compute(dir.resolve("c" + k), pond -> {
				peaks[n] = ReservoirOutflowRunTest.peak(pond.getOutflow());
				assertMassBalance(pond);
			}, ReservoirOutflowRunTest.culvert(1.0 + k));
		}
		// The larger culvert must more than double the smaller one's peak.
		assertTrue(peaks[0] > 0.5 && peaks[1] > 2.0 * peaks[0], peaks[0] + " vs " + peaks[1]);
	}

	@Test
	void auxiliaryOutletReleasesToTheAuxiliaryTarget(@TempDir Path dir) throws Exception {
		String[] route = ReservoirOutflowRunTest.culvert(2.0);
		// Depends on culvert placing its conduit outlet record at index 4.
		route[4] = "Conduit Outlet: Auxiliary";
		compute(dir, pond -> {
			BasinElement4 side = pond.getNetwork().getElement("Side");
			assertEquals(0, pond.setAuxiliaryTarget(new Location(side, 0.0, 0.0), true));
		}, pond -> {
			TimeSeriesRecord auxiliary = pond.getRouteElement().getAuxiliaryFlowSeries();
			TimeSeriesRecord side = ((BasinElement2) pond.getNetwork().getElement("Side")).getOutflow();
			assertTrue(ReservoirOutflowRunTest.peak(auxiliary) > 1.0);
			// All the conduit flow goes to the auxiliary target, so the main outflow stays exactly
			// zero.
			assertEquals(0.0, ReservoirOutflowRunTest.peak(pond.getOutflow()), 0.0);
			for (int i = 1; i <= ReservoirOutflowRunTest.PERIODS; i++) {
				// Side outflow must equal the auxiliary flow in every period.
				assertEquals(auxiliary.getValue(i), side.getValue(i), 1e-9, "period " + i);
			}
		}, route);
	}

	@Test
	void ruleBasedReleaseCapsTheRelease(@TempDir Path dir) throws Exception {
		String[] culvert = ReservoirOutflowRunTest.culvert(2.0);
		String[] route = new String[culvert.length + 2];
		System.arraycopy(culvert, 0, route, 0, culvert.length);
		// Depends on culvert's first record being the Route line, which is replaced here; the two
		// rule records take the added slots.
		route[0] = "Route: Rule Based";
		route[culvert.length] = "Release Rule: Maximum Release Main";
		route[culvert.length + 1] = "Release Rule Value: 3";
		compute(dir, pond -> {
			assertEquals(BasinOutflowType.RULE_BASED, pond.getRouteMethod());
			assertEquals(3.0, ReservoirOutflowRunTest.peak(pond.getOutflow()), 1e-9);
		}, route);
	}

	@Test
	void specifiedOutflowReleasesTheGagedFlow(@TempDir Path dir) throws Exception {
		compute(dir, pond -> {
			for (int i = 1; i <= ReservoirOutflowRunTest.PERIODS; i++) {
				// Each period's outflow must equal the gage value that release(i) gives.
				assertEquals(ReservoirOutflowRunTest.release(i), pond.getOutflow().getValue(i), 1e-9, "period " + i);
			}
			assertMassBalance(pond);
		}, "Route: Specified Outflow", "Outflow Gage: Release", "Elevation-Storage Table: Pond ES",
				"Initial Elevation: 100");
	}

	/**
	 * An overtop breach opens once the pool reaches its trigger and releases through the growing
	 * breach (the run releases more than the culvert alone, the volume kept); a gage release adds
	 * the gaged flow to the outlets.
	 */
	@Test
	void damBreakAndGageReleaseAddToTheOutlets(@TempDir Path dir) throws Exception {
		String[] culvert = ReservoirOutflowRunTest.culvert(1.0);
		String[] breach = {"Dam Break: Overtop Breach", "Dam Break Outlet: Main", "Trigger Elevation: 101",
				"Top Elevation: 105", "Bottom Elevation: 100", "Bottom Width: 5", "Left Slope: 1", "Right Slope: 1",
				"Development Time: 3", "End Dam Break:"};
		String[] release = {"Release: Gage Release", "Release Outlet: Main", "Release Gage: Release", "End Release:"};
		// PERIODS + 1 slots so that period 0 is kept as well.
		double[][] outflow = new double[3][ReservoirOutflowRunTest.PERIODS + 1];
		String[][] routes = {culvert, concat(culvert, breach), concat(culvert, release)};
		for (int k = 0; k < 3; k++) {
			int n = k;
			compute(dir.resolve("r" + k), pond -> {
				for (int i = 0; i <= ReservoirOutflowRunTest.PERIODS; i++) {
					outflow[n][i] = pond.getOutflow().getValue(i);
				}
				assertMassBalance(pond);
			}, routes[k]);
		}
		// The first periods match because the pool has not yet reached the breach's trigger at
		// period 1.
		assertEquals(outflow[0][1], outflow[1][1], 1e-9);
		double culvertPeak = Arrays.stream(outflow[0]).max().orElseThrow();
		double breachPeak = Arrays.stream(outflow[1]).max().orElseThrow();
		assertTrue(breachPeak > 2.0 * culvertPeak, breachPeak + " vs " + culvertPeak);
		// The gage release must add at least half of its first-period gaged flow to the
		// first-period outflow.
		assertTrue(outflow[2][1] > outflow[0][1] + 0.5 * ReservoirOutflowRunTest.release(1));
	}

	/** Adaptive steps route the same pool (within a percent of the plain steps), the volume kept. */
	@Test
	void adaptiveStepsKeepTheVolume(@TempDir Path dir) throws Exception {
		double[] peaks = new double[2];
		String[] culvert = ReservoirOutflowRunTest.culvert(1.0);
		String[][] routes = {culvert, concat(culvert, new String[] {"Time Step Method: Automatic Adaptation"})};
		for (int k = 0; k < 2; k++) {
			int n = k;
			compute(dir.resolve("a" + k), pond -> {
				// Only the route with the appended adaptive record may report itself adaptive.
				assertEquals(n == 1, ((ControlledOutflowRoute) pond.getRouteElement()).isAdaptive());
				peaks[n] = ReservoirOutflowRunTest.peak(pond.getOutflow());
				assertMassBalance(pond);
			}, routes[k]);
		}
		// The two peaks must agree within one percent of the plain-step peak.
		assertEquals(peaks[0], peaks[1], 0.01 * peaks[0]);
	}

	/** A changed reservoir clears the computed state of every element below it, not just the next. */
	@Test
	void changeReachesEveryElementBelow() {
		// No file is read here; the basin exists only in memory, to link elements.
		Basin basin = new Basin("b", "", "b.basin");
		Pond pond = new Pond(basin);
		BasinElement4 below = basin.createElement("Below", ElementType.JUNCTION);
		BasinElement4 outlet = basin.createElement("Outlet", ElementType.JUNCTION);
		assertEquals(0, pond.linkTo(below, true));
		assertEquals(0, below.linkTo(outlet, true));
		// Outlet lies two links below the reservoir, so clearing it shows the change passing
		// beyond the next element.
		outlet.setComputed(true);
		pond.propagateDownstream();
		assertFalse(outlet.isComputed());
	}

	private static String[] concat(String[] a, String[] b) {
		// Returns a new array of a followed by b, leaving both inputs unchanged.
		String[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
