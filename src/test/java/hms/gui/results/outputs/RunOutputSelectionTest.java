/*
 * Tests that a run's output selection and its spatial output variables come back after the project
 * is saved and reopened, and that the selection decides what the run's compute writes to its DSS
 * store. The first two tests share a setup: they set the global model on a fresh preferences node,
 * build a basin and a run, edit rows of the output controls table and call applyEdits. They then
 * save the project, close it, reopen it and read the same rows again, and the finally blocks reset
 * the global model and remove the node. The rowOf and catalog helpers locate table rows and list
 * the store's pathnames. The last test needs no project or display and only checks the run's
 * selector.
 */
package hms.gui.results.outputs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.SaveOption;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.output.selection.SelectionManager;
import hms.util.DefaultLabels;
import hms.model.project.ControlHandle;

import java.awt.GraphicsEnvironment;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's output selection (Compute > Output Controls) is kept in the project's run file: the
 * project opened again has it, and the run's compute writes to its store only the series the
 * selection includes (SelectionManager.checkSelection), flow series always. The run's spatial
 * output variables (OutputVariableSet, defaults from its basin) are kept with it too.
 */
class RunOutputSelectionTest {

	@Test
	void selectionSurvivesReopenAndLimitsWhatTheComputeWrites(@TempDir Path dir) throws Exception {
		// The panel is built on a JDialog, so without a display the test is skipped rather than
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// A node named by nanoTime keeps these settings apart from other tests, and the finally
		// block removes it.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			// The global model is set before the ProjectManager is made and cleared in finally, so
			// no later test sees this project.
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			// the reservoir routes by a storage-outflow table (a run refuses one without)
			TableData table = ModelRegistry.getPairedDataManager().createTable("SO",
					PairedDataType.STORAGE_OUTFLOW_TABLE);
			// Two points map storage 0 and 1000 to outflow 0 and 20, which the units below make
			// thousand cubic metres and cubic metres per second.
			table.setValues(new HecDoubleArray(new double[] {0, 1000}),
					new HecDoubleArray(new double[] {0, 20}));
			table.setUnits("THOU M3", "M3/S", false);
			((ModifiedPulsRoute) ((Reservoir) basin.createElement("Reservoir-1",
					ElementType.RESERVOIR)).findComputationAncestor()).setStorageOutflowTable("SO");
			basin.createElement("Outlet", ElementType.JUNCTION);
			basin.connect("Reservoir-1", "Outlet", true);
			// With the connections made, the network runs from Sub-1 through Reservoir-1 to
			// Outlet.
			basin.createElement("Sub-1", ElementType.SUBBASIN);
			basin.connect("Sub-1", "Reservoir-1", true);
			project.getBasinProxy("Upper").save();
			project.createNewMet("Met", "", false);
			ControlHandle control = project.createNewControl("Jan", "", false);
			control.setStartTime(new HecTime("01Jan2020", "0000"));
			control.setEndTime(new HecTime("01Jan2020", "0500"));
			// A 60 minute step from 00:00 to 05:00 gives five steps, and 60 is the interval later
			// passed to checkSelection.
			control.setTimeInterval(60);
			project.saveControl();
			Run run = project.getRunManager().createRun("Run 1");
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");

			// the reservoir's storage left out in the run's output controls, then the project saved
			TableModel model = new OutputControlsPanel(run, new JDialog()).seriesModel;
			// Column 0 is the include flag, and the change reaches the run's selection only once
			// applyEdits runs.
			model.setValueAt(Boolean.FALSE, rowOf(model, "Reservoir-1", SeriesKind.STORAGE), 0);
			((SeriesTableModel) model).applyEdits();
			// of the spatial variables a basin with subbasins gives, the incremental loss left out
			run.getOutputVariables().getVariables().removeIf(v -> ((SpatialVariable) v).getType() == SpatialVariableType.INC_LOSS);
			// saveAll writes the selection and variables that the reopened project reads back
			// below.
			project.saveAll();

			// opened again: the controls show the selection, and the compute asks it
			manager.setProject(null);
			// The project was cleared first, so the run checked below is the one openProject reads
			// back.
			Project reopened = manager.openProject("Alpha", dir.toString(), "", new HashMap<>());
			Run again = reopened.getRunManager().getRun("Run 1");
			TableModel shown = new OutputControlsPanel(again, new JDialog()).seriesModel;
			assertEquals(Boolean.FALSE, shown.getValueAt(rowOf(shown, "Reservoir-1", SeriesKind.STORAGE), 0));
			assertEquals(Boolean.TRUE, shown.getValueAt(rowOf(shown, "Reservoir-1", SeriesKind.OUTFLOW), 0));
			// Exactly five variables come back and none is incremental loss, so the removal
			// outlived the save.
			assertEquals(5, again.getOutputVariables().getVariables().size());
			assertFalse(again.getOutputVariables().getVariables().stream()
					.anyMatch(v -> ((SpatialVariable) v).getType() == SpatialVariableType.INC_LOSS));
			SelectionManager selection = again.getSelector().getSelectionManager();
			// Arguments are element name, series tag, interval in minutes and save option: stored
			// storage at 60 minutes is refused while outflow passes.
			assertFalse(selection.checkSelection("Reservoir-1", SeriesTag.of(SeriesKind.STORAGE), 60, SaveOption.ALL));
			assertTrue(selection.checkSelection("Reservoir-1", SeriesTag.of(SeriesKind.OUTFLOW), 60, SaveOption.ALL));
			// an element the user left alone keeps every series
			assertTrue(selection.checkSelection("Outlet", SeriesTag.of(SeriesKind.CUMULATIVE_OUTFLOW), 60, SaveOption.ALL));

			// The test needs compute to return 0 before it reads the store.
			assertEquals(0, again.compute());
			String[] written = catalog(again);
			// DSS pathnames are /A/B/C/D/E/F/, so the reservoir's flow must appear with B part
			// RESERVOIR-1 and C part FLOW, while no path may carry a STORAGE C part.
			assertTrue(Arrays.stream(written).anyMatch(p -> p.contains("/RESERVOIR-1/FLOW/")), Arrays.toString(written));
			assertFalse(Arrays.stream(written).anyMatch(p -> p.contains("/STORAGE/")), Arrays.toString(written));
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** An element whose name holds a comma keeps its selection (storage at two hours) when the project is opened again. */
	@Test
	void selectionOfANameWithACommaSurvivesReopen(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			// The comma in the name checks that such a name is saved and read back as one element.
			basin.createElement("Dam, upper", ElementType.RESERVOIR);
			project.getBasinProxy("Upper").save();
			Run run = project.getRunManager().createRun("Run 1");
			// Only the basin is set on this run, which is enough for the panel to list the
			// reservoir's rows, and no compute follows.
			run.setBasinName("Upper");
			TableModel model = new OutputControlsPanel(run, new JDialog()).seriesModel;
			// Column 3 holds the interval label, and the two-hour label must come back unchanged
			// after reopening.
			model.setValueAt(DefaultLabels.label(120), rowOf(model, "Dam, upper", SeriesKind.STORAGE), 3);
			((SeriesTableModel) model).applyEdits();
			project.saveAll();

			manager.setProject(null);
			Run again = manager.openProject("Alpha", dir.toString(), "", new HashMap<>()).getRunManager().getRun("Run 1");
			TableModel shown = new OutputControlsPanel(again, new JDialog()).seriesModel;
			// Include stays ticked because only the interval was edited.
			assertEquals(Boolean.TRUE, shown.getValueAt(rowOf(shown, "Dam, upper", SeriesKind.STORAGE), 0));
			assertEquals(DefaultLabels.label(120), shown.getValueAt(rowOf(shown, "Dam, upper", SeriesKind.STORAGE), 3));
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/**
	 * Scans the rows in order and returns the first one whose column 1 equals the element name and
	 * whose column 2 equals DataElement.of(kind), and it fails the test with an AssertionError
	 * when none matches.
	 */
	private static int rowOf(TableModel model, String element, SeriesKind kind) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (element.equals(model.getValueAt(row, 1)) && DataElement.of(kind).equals(model.getValueAt(row, 2))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + element + " " + kind);
	}

	/** A run's selection is the same while the run lives, and does not keep the run once nothing else does. */
	@Test
	void selectionIsKeptOnlyWhileItsRunLives() throws Exception {
		// The run gets a null first argument and belongs to no project, and getSelector must
		// return one object on every call.
		Run run = new Run(null, "Gone");
		assertSame(run.getSelector(), run.getSelector());
		WeakReference<Run> held = new WeakReference<>(run);
		run = null;
		// System.gc is only a request, so up to 50 tries with 20 ms sleeps, about one second in
		// all, are allowed, and the loop stops once the run is collected.
		for (int i = 0; i < 50 && held.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		// A cleared reference shows that nothing reachable, the selector included, still holds the
		// run.
		assertNull(held.get());
	}

	/**
	 * Opens the run's store file, lists its matching pathnames and closes the file before
	 * returning them.
	 */
	private static String[] catalog(Run run) {
		HecDSSUtilities dss = new HecDSSUtilities();
		dss.setDSSFileName(run.getStoreFile());
		// The wildcards accept any A to E parts, while the F part keeps only the paths written for
		// the run named Run 1.
		String[] paths = dss.getCatalog(false, "/*/*/*/*/*/RUN:Run 1/");
		dss.close();
		return paths;
	}
}
