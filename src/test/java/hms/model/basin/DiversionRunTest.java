package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * A diversion read from a basin file and computed in a run: a subbasin with no rain gives its
 * 10 M3/S initial baseflow (recession factor 1) from the window's first time on; the diversion
 * takes a constant 4 out of it to the divert-to junction and passes 6 downstream.
 */
class DiversionRunTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Subbasin: S-1",
			"     Area: 1",
			"     Downstream: Diversion-1",
			"     Baseflow: Recession",
			"     Initial Discharge: 10",
			"     Recession Factor: 1",
			"     Threshold Flow: 0",
			"End:",
			"",
			"Diversion: Diversion-1",
			"     Downstream: Outlet",
			"     Divert To: Target",
			"     Diverter: Constant",
			"     Constant Flow: 4",
			"     End Diverter:",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"",
			"Junction: Target",
			"End:",
			"");

	@Test
	void divertedFlowReachesTheDivertToElementFromTheWindowStart(@TempDir Path dir) throws Exception {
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
			Basin basin = model.acquire();
			basin.setUnitSystem(2);

			assertEquals(0, run.compute());

			for (int period = 0; period <= 5; period++) {
				assertEquals(6.0, basin.getElement("Outlet").getOutflow().getValue(period), 1e-9, "period " + period);
				assertEquals(4.0, basin.getElement("Target").getOutflow().getValue(period), 1e-9, "period " + period);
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
