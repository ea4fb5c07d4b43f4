package hms.model.forecast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.blend.BlendType;
import hms.tasks.ForecastAssignTask;
import hms.tasks.ForecastCopyTask;
import hms.tasks.ModelRunTask;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A forecast alternative is made in a new project and copied by the Copy Forecast task
 * (ForecastCopyTask): the copy holds the window, components, save state and blending; a copy onto a taken
 * name fails; the Run task (ModelRunTask) on a forecast whose met model is missing fails and
 * records the failure; the Assign task (ForecastAssignTask) sets the value of a forecast that holds
 * data under the key.
 */
class ForecastAlternativeTest {

	@Test
	void copiedForecastKeepsWindowRunAndBlending(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			ProjectManager manager = new ProjectManager(node);
			Project project = manager.createProject("Delta", dir.toString(), "");
			project.createNewBasin("Upper", "", false);
			ForecastManager forecasts = project.getForecastManager();
			Forecast base = forecasts.createForecast("Base");
			base.setBasinName("Upper");
			base.setMetName("Storm");
			base.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("02Jan2020", "1200"),
					new HecTime("03Jan2020", "2400"), 30);
			base.setSaveState("Noon");
			BasinBlendTarget outlet = base.addBlendTarget("Outlet");
			outlet.setBlendMethod(BlendType.STEP_BLEND);
			outlet.setSecondValue("02Jan2020, 12:00");
			outlet.setEnabled(true);

			ForecastCopyTask copy = new ForecastCopyTask("Base");
			copy.setTargetName("Copy");
			copy.setNote("second try");
			assertEquals(0, copy.call());
			Forecast copied = forecasts.getForecast("Copy");
			assertNotNull(copied);
			assertEquals("Upper", copied.getBasinName());
			assertEquals("Storm", copied.getMetName());
			assertEquals("02Jan2020, 12:00", copied.getForecastTime().dateAndTime());
			assertEquals(30, copied.getTimeInterval());
			assertTrue(copied.isWindowValid());
			assertEquals("second try", copied.getNote());
			assertEquals("Noon", copied.getSaveState());
			BlendElement blend = copied.findElement("Outlet");
			assertEquals(BlendType.STEP_BLEND, blend.getBlendType());
			assertTrue(blend.isEnabled());
			assertEquals(copied.getForecastTime(), blend.getMissing());
			assertFalse(blend.getTaper().isDefined());

			// The name is taken now.
			ForecastCopyTask again = new ForecastCopyTask("Base");
			again.setTargetName("Copy");
			assertEquals(-1, again.call());

			// No met model "Storm" in the project: the run fails and is recorded as failed.
			copied.setSuccess(true);
			assertEquals(-1, new ModelRunTask(copied, false, "A", "B").call());
			assertFalse(copied.isSuccess());
		} finally {
			node.removeNode();
		}
	}

	@Test
	void assignSetsTheValueOfTheNamedForecast(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			Project project = new ProjectManager(node).createProject("Delta", dir.toString(), "");
			Forecast base = project.getForecastManager().createForecast("Base");
			base.putData("PRECIPITATION", "rain.nc");
			ForecastAssignTask assign = new ForecastAssignTask("Base", "PRECIPITATION");
			assign.setValue("7");
			assertEquals(0, assign.call());
			assertEquals("7", base.getValue());
		} finally {
			node.removeNode();
		}
	}
}
