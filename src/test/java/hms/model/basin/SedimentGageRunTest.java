/*
 * Builds a project with one junction and a control window of six hourly times, and registers a
 * sediment-load gage with a per-cumulative series in tonnes. It attaches the gage to the outlet,
 * computes the run, and asks the outlet to compute its observed sediment. It then inspects the
 * gage object, reached through a private field. ModelRegistry, the project manager and a per-test
 * preferences node are shared state and are released in finally.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An element's observed sediment gage (001 SedimentGage) in a run: the run reads the gage's load
 * over its window into the element's observed sediment series, period-cumulative, in tonnes.
 */
class SedimentGageRunTest {

	@Test
	void runReadsTheObservedLoad(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			basin.createElement("Outlet", ElementType.JUNCTION);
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
			// The gage name Sed is the one the outlet is given through setSedimentGage.
			DataGage gage = ModelRegistry.getGageManager().addGage("Sed", "", GageType.SEDIMENT_LOAD);
			gage.setIntervalValue(60, false);
			TimeSeriesContainer series = new TimeSeriesContainer();
			// Six values from 00:00 at 60-minute steps cover the control window exactly; index 2,
			// at 02:00, holds 7.
			series.values = new double[] { 0, 5, 7, 9, 4, 2 };
			series.numberValues = 6;
			series.startTime = new HecTime("01Jan2020", "0000").value();
			series.interval = 60;
			series.units = "TONNES";
			series.type = "PER-CUM";
			// Writing to the active variant's series puts the data where the gage reads it.
			gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
			BasinElement4 outlet = basin.getElement("Outlet");
			outlet.setSedimentGage("Sed");
			assertEquals(0, run.compute());

			// A return of 0 means the observed load was read into the element's series.
			assertEquals(0, outlet.computeObservedSediment());
			SedimentGage observed = (SedimentGage) observedGage(outlet);
			TimeSeriesRecord load = observed.getObservedSediment();
			assertEquals(SeriesKind.OBSERVED_SEDIMENT, load.getKind());
			assertEquals("TONNES", load.getBaseUnits());
			// The 02:00 value comes through unchanged as 7 tonnes, with no conversion from the
			// period-cumulative type.
			assertEquals(7.0, load.getValue(2), 1e-9);
			assertEquals(GageType.SEDIMENT_LOAD, observed.getGageType());
		} finally {
			// The project is closed before the model is unset and the preferences node removed.
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** The element's gage (the element hands out only its series). */
	private static Object observedGage(BasinElement4 element) throws Exception {
		// The lookup depends on BasinElement4 declaring a field named observedSediment; renaming
		// that field makes getDeclaredField throw NoSuchFieldException.
		Field field = BasinElement4.class.getDeclaredField("observedSediment");
		field.setAccessible(true);
		return field.get(element);
	}
}
