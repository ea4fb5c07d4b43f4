/*
 * Builds a small project in code: a subbasin of area 10 flowing to a junction, an empty met model
 * and a five-hour hourly control. It then blocks the run's spatial results path and computes the
 * run while ErrorLog collects its messages.
 */
package hms.model.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.ErrorLog;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A run whose spatial results file cannot be written (a folder stands at its path) says so and does not end done. */
class SpatialResultsRunTest {

	@Test
	void runWhoseSpatialResultsCannotBeWrittenSaysSo(@TempDir Path dir) throws Exception {
		// A fresh preferences node for each run, removed in finally along with the project and the
		// registry model.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		ProjectManager manager = new ProjectManager(node);
		try {
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			((SubbasinElement) basin.createElement("Sub", ElementType.SUBBASIN)).setArea("10");
			basin.createElement("Outlet", ElementType.JUNCTION);
			basin.connect("Sub", "Outlet", true);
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
			// The run's spatial results path is taken before compute so that a folder can be put
			// there first.
			String file = run.getOutput(null).getSpatialResultsFile(true);
			// Creating kept inside it makes the path a non-empty folder, which a file cannot be
			// written over.
			Files.createDirectories(Path.of(file, "kept"));
			int[] result = new int[1];
			// The one-element array carries the lambda's return value out, since a lambda cannot
			// assign a local variable.
			List<String> errors = ErrorLog.during(() -> result[0] = run.compute());
			// A result of -1 marks the failed compute, which comes together with the logged
			// message naming the run and the path.
			assertEquals(-1, result[0]);
			assertTrue(errors.contains("ERROR: Simulation run \"Run 1\": the spatial results could not be written to \"" + file + "\"."),
					errors.toString());
		} finally {
			manager.setProject(null);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
