/*
 * Checks observed flow gages read from basin files. The first test builds a full project with a
 * run whose basin sends a constant 7 M3/S from a source to an outlet that names the flow gage
 * "Obs". It writes 10 M3/S into that gage and computes the run. It then checks that the outlet's
 * observed series and its cumulative volume come from the gage while the computed outflow stays 7,
 * and that the gage name survives save and reopen. The second test checks, without any project,
 * that a subbasin's observed SWE gage name is written back on save.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An observed flow gage at an element, read from the basin file: the run reads the gage's 10 M3/S
 * into the element's observed series (001 FlowGage) and sums its cumulative volume, 36 (1000 M3)
 * an hour; the gage name survives save and reopen.
 */
class ObservedFlowGageRunTest {

	/**
	 * The outlet's "Observed Hydrograph Gage" line is what ties it to the gage created in the
	 * test.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Source: In",
			"     Downstream: Outlet",
			"     Flow Method: Constant Flow",
			"     Constant Flow: 7",
			"End:",
			"",
			"Junction: Outlet",
			"     Observed Hydrograph Gage: Obs",
			"End:",
			"");

	@Test
	void runReadsTheObservedFlowOfTheElement(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			BasinModel model = project.createNewBasin("Upper", "", false);
			Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
			DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
			gage.setIntervalValue(60, false);
			TimeSeriesContainer series = new TimeSeriesContainer();
			// Eight hourly values of 10 starting at 2300 the day before cover the run's 0000 to
			// 0500 window with an hour to spare on each side.
			series.values = new double[8];
			Arrays.fill(series.values, 10.0);
			series.numberValues = series.values.length;
			series.startTime = new HecTime("31Dec2019", "2300").value();
			series.interval = 60;
			series.units = "M3/S";
			series.type = "INST-VAL";
			// A write result of 0 means the series was stored in the gage's active variant.
			assertEquals(0, gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series));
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
			basin.setUnitSystem(2);

			assertEquals(0, run.compute());

			BasinElement4 outlet = basin.getElement("Outlet");
			assertEquals(SeriesKind.OBSERVED_FLOW, outlet.getFlowGageSeries().getKind());
			assertEquals(10.0, outlet.getFlowGageSeries().getValue(3), 1e-9);
			// The computed outflow is the source's 7, so the observed 10 is kept apart and does
			// not change the computed flow.
			assertEquals(7.0, outlet.getOutflow().getValue(3), 1e-9);
			assertEquals(SeriesKind.CUMULATIVE_OBSERVED_FLOW, outlet.getFlowGageCumulative().getKind());
			// 10 M3/S for 3600 s is 36000 M3, or 36 in units of 1000 M3, each hour; three periods
			// give 108.
			assertEquals(3 * 36.0, outlet.getFlowGageCumulative().getValue(3), 1e-9);

			Path saved = dir.resolve("Saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			// The basin is released before the saved copy is opened.
			model.release();
			Basin reopened = Basin.open(saved.toString(), dir.toString(), null, false, false);
			assertEquals("Obs", reopened.getElement("Outlet").getFlowGageName());
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** A subbasin's observed SWE gage read from the basin file is written back on save (it was dropped). */
	@Test
	void subbasinKeepsItsObservedSweGage(@TempDir Path dir) throws Exception {
		// Only the basin file is needed here; no project, registry model or run is set up.
		Path file = dir.resolve("Snow.basin");
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: Snow", "End:", "", "Subbasin: S-1",
				"     Area: 1", "     Observed SWE Gage: Pillow", "End:", ""));
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		assertEquals(0, basin.write(dir.resolve("Saved.basin").toString()));
		Basin reopened = Basin.open(dir.resolve("Saved.basin").toString(), dir.toString(), null, false, false);
		// The reopened element is cast to Subbasin2 to read its SWE gage name.
		assertEquals("Pillow", ((Subbasin2) reopened.getElement("S-1")).getObservedSweGage());
	}
}
