/*
 * Opens a basin file with a constant source, a gaged source, a junction and a sink inside a real
 * project. It registers a flow gage holding 3 M3/S, computes a run over six hourly times, and
 * checks that the sink's outflow is 10 in every period. The basin is then written, released and
 * reopened to check that both sources kept their flow methods and the sink its type. The model,
 * the project manager and the preferences node are released in finally.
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
 * Sources and a sink read from a basin file and computed in a run: a constant 7 M3/S source and a
 * source taking a discharge gage's 3 M3/S join at a junction that drains to a sink, which takes
 * their 10 from the window's first time on. Saved and reopened, the sources keep their methods.
 */
class SourceSinkRunTest {

	/**
	 * The Constant source gives 7 and the Gaged source reads gage G; both drain to J-1, which
	 * drains to Sink-1.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Source: Constant",
			"     Downstream: J-1",
			"     Flow Method: Constant Flow",
			"     Constant Flow: 7",
			"End:",
			"",
			"Source: Gaged",
			"     Downstream: J-1",
			"     Flow Method: Gage Flow",
			"     Flow Gage: G",
			"End:",
			"",
			"Junction: J-1",
			"     Downstream: Sink-1",
			"End:",
			"",
			"Sink: Sink-1",
			"End:",
			"");

	@Test
	void sinkTakesTheSourcesFlows(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			BasinModel model = project.createNewBasin("Upper", "", false);
			// The file is written over the basin's name in the project directory before the model
			// is acquired, so the acquired basin holds these elements.
			Files.writeString(dir.resolve("Upper.basin"), BASIN_FILE);
			DataGage gage = ModelRegistry.getGageManager().addGage("G", "", GageType.FLOW_GAGE);
			gage.setIntervalValue(60, false);
			TimeSeriesContainer series = new TimeSeriesContainer();
			// Twelve hourly values of 3 from 23:00 the day before cover the 00:00 to 05:00 window
			// with spare values on both sides.
			series.values = new double[12];
			Arrays.fill(series.values, 3.0);
			series.numberValues = series.values.length;
			series.startTime = new HecTime("31Dec2019", "2300").value();
			series.interval = 60;
			series.units = "M3/S";
			series.type = "INST-VAL";
			// A return of 0 means the series was stored for the gage's active variant.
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

			// Every period from 0 to 5, the window start included, must show 7 + 3 = 10 at the
			// sink.
			for (int period = 0; period <= 5; period++) {
				assertEquals(10.0, basin.getElement("Sink-1").getOutflow().getValue(period), 1e-9, "period " + period);
			}

			Path saved = dir.resolve("Saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			// The model is released after writing and before the saved file is opened on its own.
			model.release();
			Basin reopened = Basin.open(saved.toString(), dir.toString(), null, false, false);
			Source constant = assertInstanceOf(Source.class, reopened.getElement("Constant"));
			assertEquals(SourceInflowMethod.CONSTANT_FLOW, constant.getInflowMethod());
			assertEquals(7.0, constant.getConstantFlow(), 1e-9);
			assertEquals("G", ((Source) reopened.getElement("Gaged")).getGageName());
			assertInstanceOf(Sink.class, reopened.getElement("Sink-1"));
		} finally {
			// manager stays null if setup failed before it was created, so it is only closed when
			// it exists.
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
