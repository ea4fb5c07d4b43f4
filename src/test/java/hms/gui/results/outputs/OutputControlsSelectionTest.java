package hms.gui.results.outputs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.client.view.ElementSelector;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.SaveOption;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.util.DefaultLabels;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The output controls of a run (Compute > Output Controls): one row per series of each element of
 * the run's basin, from the run's output selection. Leaving a series out or picking another
 * interval and saving writes the run's output selection; flow series are always recorded, so their
 * rows take no edit.
 */
class OutputControlsSelectionTest {

	@Test
	void editsOfIncludeAndIntervalAreWrittenToTheRunsSelection(@TempDir Path dir) {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			Basin basin = project.createNewBasin("Upper", "", false).acquire();
			basin.createElement("Reservoir-1", ElementType.RESERVOIR);
			basin.createElement("Outlet", ElementType.JUNCTION);
			basin.connect("Reservoir-1", "Outlet", true);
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

			OutputControlsPanel panel = new OutputControlsPanel(run, new JDialog());
			SeriesTableModel model = panel.seriesModel;
			DataElement storage = DataElement.of(SeriesKind.STORAGE);
			DataElement outflow = DataElement.of(SeriesKind.OUTFLOW);
			int storageRow = rowOf(model, "Reservoir-1", storage);
			int outflowRow = rowOf(model, "Reservoir-1", outflow);

			// nothing chosen yet: every series is recorded, at the run's one-hour step
			assertEquals(Boolean.TRUE, model.getValueAt(storageRow, 0));
			assertEquals(DefaultLabels.label(60), model.getValueAt(storageRow, 3));
			assertFalse(model.hasUnsavedChanges());

			// a flow series is always recorded: its row refuses edits
			assertFalse(model.isCellEditable(outflowRow, 0));
			model.setValueAt(Boolean.FALSE, outflowRow, 0);
			assertEquals(Boolean.TRUE, model.getValueAt(outflowRow, 0));

			// storage recorded at two hours instead
			assertTrue(model.isCellEditable(storageRow, 3));
			model.setValueAt(DefaultLabels.label(120), storageRow, 3);
			assertTrue(model.hasUnsavedChanges());
			model.applyEdits();
			ElementSelector<?> selector = run.getSelector();
			assertTrue(selector.isIncluded("Reservoir-1", storage, 60, SaveOption.ALL));
			assertEquals(DefaultLabels.label(120), selector.labelFor("Reservoir-1", storage));
			assertEquals(DefaultLabels.label(60), selector.labelFor("Reservoir-1", outflow));

			// then left out
			model.setValueAt(Boolean.FALSE, storageRow, 0);
			assertTrue(model.hasUnsavedChanges());
			model.applyEdits();
			assertFalse(selector.isIncluded("Reservoir-1", storage, 60, SaveOption.ALL));
			assertTrue(selector.isIncluded("Reservoir-1", outflow, 60, SaveOption.ALL));
			assertFalse(model.hasUnsavedChanges());

			// opened again, the controls show what was saved
			SeriesTableModel again = new OutputControlsPanel(run, new JDialog()).seriesModel;
			assertEquals(Boolean.FALSE, again.getValueAt(rowOf(again, "Reservoir-1", storage), 0));
			assertEquals(Boolean.TRUE, again.getValueAt(rowOf(again, "Reservoir-1", outflow), 0));
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			try {
				node.removeNode();
			} catch (BackingStoreException e) {
				// the node goes with the test's user preferences
			}
		}
	}

	private static int rowOf(SeriesTableModel model, String element, DataElement series) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (element.equals(model.getValueAt(row, 1)) && series.equals(model.getValueAt(row, 2))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + element + " " + series);
	}
}
