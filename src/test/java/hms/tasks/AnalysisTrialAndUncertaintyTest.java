package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.Trial;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An optimization trial and an uncertainty analysis computed as the 003 tasks compute them
 * (RunOptimizationTask, MonteCarloRunTask) in a project made for the test: both compute the run
 * they name; a trial over a run the project does not have gives -1.
 */
class AnalysisTrialAndUncertaintyTest {

	@Test
	void trialAndAnalysisComputeTheirRun(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			basin.createElement("Outlet", ElementType.JUNCTION);
			project.addMetProxy(new MetProxy(new MetModel("Met")));
			ControlHandle control = project.createNewControl("Jan", "", false);
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("01Jan2020", "0300"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			Trial trial = project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
			assertEquals(0, new RunOptimizationTask("Trial 1", 0).call());
			assertTrue(trial.hasResults());
			assertTrue(run.hasResults());

			project.getOptimizationManager().createTrial("Trial 2", "No Run", "Outlet");
			assertEquals(-1, new RunOptimizationTask("Trial 2", 0).call());
			assertFalse(project.getOptimizationManager().getEntry("Trial 2").hasResults());

			MonteCarloAnalysis analysis = project.getMonteCarloManager().createAnalysis("Uncertainty 1", "Run 1", "Outlet");
			analysis.setTimeout(3);
			assertEquals(0, new MonteCarloRunTask("Uncertainty 1").call());
			assertEquals(3, analysis.getCompletedSamples());
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
