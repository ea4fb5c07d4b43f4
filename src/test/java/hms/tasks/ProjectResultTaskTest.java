/*
 * Builds a project in a temporary directory with one basin holding a junction, a met model, a
 * three-hour hourly control and a run tying them together. It then computes an optimization trial
 * and a depth-area analysis on that run and checks the codes ProjectResultTask.call returns. The
 * third constructor argument picks the kind of result: 1 for the trial and 2 for the analysis.
 * Program-wide state sits in ModelRegistry and in a throwaway preferences node, and the finally
 * block resets both.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.deptharea.DepthAreaAnalysisManager;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ProjectResultTask reads the result of a trial and of a depth-area analysis after they computed
 * their run; a depth-area analysis over a run the project lacks gives -1, an unknown kind -2.
 */
class ProjectResultTaskTest {

	@Test
	void resultsOfComputedTrialAndDepthAreaAnalysis(@TempDir Path dir) throws Exception {
		// System.nanoTime gives each run its own node, and finally removes it.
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
			// From 00:00 to 03:00 at a 60 interval the steps are 00, 01, 02 and 03, matching the
			// four observed values written below.
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("01Jan2020", "0300"));
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			// The trial fits the run at Outlet, the element that gets the observed flow gage
			// below.
			project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
			// a trial fits the outlet's observed flow
			DataGage gage = ModelRegistry.getGageManager().addGage("Obs", "", GageType.FLOW_GAGE);
			gage.setIntervalValue(60, false);
			TimeSeriesContainer series = new TimeSeriesContainer();
			series.values = new double[] { 1, 2, 3, 4 };
			series.numberValues = 4;
			series.startTime = new HecTime("01Jan2020", "0000").value();
			series.interval = 60;
			series.units = "CFS";
			series.type = "INST-VAL";
			gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
			basin.getElement("Outlet").setObservedFlowGage("Obs");
			// The trial must be computed before its result is read.
			assertEquals(0, new RunOptimizationTask("Trial 1", 0).call());
			assertEquals(0, new ProjectResultTask(project, "Trial 1", 1).call());

			DepthAreaAnalysisManager areas = project.getDepthAreaAnalysisManager();
			areas.createAnalysis("Area 1");
			DepthAreaAnalysis analysis = areas.getAnalysis("Area 1", false);
			analysis.setRunName("Run 1");
			analysis.addElement("Outlet");
			assertEquals(0, analysis.compute());
			assertEquals(0, new ProjectResultTask(project, "Area 1", 2).call());

			areas.createAnalysis("Area 2");
			areas.getAnalysis("Area 2", false).setRunName("No Run");
			// Area 2 is never computed and names a run the project lacks, which gives -1.
			assertEquals(-1, new ProjectResultTask(project, "Area 2", 2).call());

			// Kind 7 with the name of an existing trial gives -2, so the kind is judged on its
			// own.
			assertEquals(-2, new ProjectResultTask(project, "Trial 1", 7).call());
		} finally {
			// The manager stays null if setup throws before it is created.
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
