/*
 * Opens manager and tool dialogs through the program's dialog manager and drives them as a user
 * would: it picks a name in the list, presses a button by its label and answers the option pane
 * that follows. One main window, started before all tests and disposed after them, serves every
 * test. Each test makes its own project, and the dialogs it opened are closed after it. waitFor
 * polls a probe every 100 ms for about 10 seconds and fails with "timed out"; window and until are
 * built on it.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.ObjectType;
import hms.model.Project;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.loss.LossParameters;
import hms.model.data.ModelRegistry;
import hms.model.data.distribution.DistributionType;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.optimization.Trial;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The managers and tool dialogs the menus open through the dialog manager, driven as the user
 * drives them: the dialog's button, the question it asks answered, the work it gives done.
 */
class DialogsManagersTest {

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Hms.main(new String[0]);
		// Returns once the event thread has run what main queued.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterAll
	static void close() throws Exception {
		if (Hms.hmsFrame() != null) {
			SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
		}
	}

	@AfterEach
	void closeDialogs() throws Exception {
		// Closing project dialogs after each test keeps a leftover manager from being the first
		// showing window that the next test's lookup finds.
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().closeProjectDialogs());
	}

	/** Compute > Simulation Run Manager: Rename gives the selected run the name typed; the run keeps its components. */
	@Test
	void runManagerRenamesTheSelectedRun(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Runs", dir.toString(), "");
		Run run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showComputeManager(ComponentType.RUN));
		ComponentManagerDialog manager = window(ComponentManagerDialog.class);
		// "Run 2" is typed into the rename pane and confirmed with OK.
		click(manager, "Run 1", "CM_Manager_Rename", "Run 2");
		// the rename adds the new name before it drops the old one
		until(() -> project.getRunManager().getRun("Run 2") != null && project.getRunManager().getRun("Run 1") == null);
		assertEquals("Upper", project.getRunManager().getRun("Run 2").getBasinName());
		// The list may refresh after the model changes, so it is polled separately.
		until(() -> listed(manager, "Run 2"));
	}

	/** Compute > Optimization Trial Manager: Copy makes a trial of the name typed with the source's run and element; not onto a taken name. */
	@Test
	void trialManagerCopiesTheSelectedTrial(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Trials", dir.toString(), "");
		project.getOptimizationManager().createTrial("Trial 1", "Run 1", "Outlet");
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showComputeManager(ComponentType.TRIAL));
		ComponentManagerDialog manager = window(ComponentManagerDialog.class);
		click(manager, "Trial 1", "CM_Manager_Copy", "Trial 2");
		until(() -> project.getOptimizationManager().getOptimization("Trial 2") != null);
		Trial copy = project.getOptimizationManager().getOptimization("Trial 2");
		assertEquals("Run 1", copy.getRunName());
		assertEquals("Outlet", copy.getElementName());
		assertNotNull(project.getOptimizationManager().getOptimization("Trial 1"));
		// a copy onto a taken name copies nothing and says so
		assertEquals(-1, ComponentManagerDialog.copyCompute(ComponentType.TRIAL, "Trial 1", "Trial 2").call());
	}

	/**
	 * Compute > Uncertainty Analysis Manager: MC E renamed MC F and MC S deleted, the Compute tab
	 * shows MC F with its one parameter row (S-1 - Constant Rate) below it, and no MC E or MC S
	 * (they stayed, and MC F came without its parameter).
	 */
	@Test
	void uncertaintyManagerChangesShowInTheComputeTab(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Samples", dir.toString(), "");
		// MC E gets one uniform constant-rate parameter on S-1, while MC S gets none.
		project.getMonteCarloManager().createAnalysis("MC E", "Run 1", "S-1")
				.addParameter("S-1", LossParameters.CONSTANT_RATE, DistributionType.UNIFORM);
		project.getMonteCarloManager().createAnalysis("MC S", "Run 1", "S-1");
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showComputeManager(ComponentType.MONTE_CARLO));
		ComponentManagerDialog manager = window(ComponentManagerDialog.class);
		click(manager, "MC E", "CM_Manager_Rename", "MC F");
		until(() -> listed(manager, "MC F"));
		// Delete asks for confirmation; YES_OPTION is set as the pane's value.
		click(manager, "MC S", "CM_Manager_Delete", JOptionPane.YES_OPTION);
		until(() -> !listed(manager, "MC S"));
		// The compute tree is read only after pending tasks finish.
		MainWindowFlowTest.waitForTasks();
		JTree computes = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Expanding a row as the loop reaches it adds its children, which are read later in
			// the same pass.
			for (int r = 0; r < computes.getRowCount(); r++) {
				computes.expandRow(r);
				rows.add(String.valueOf(computes.getPathForRow(r).getLastPathComponent()));
			}
		});
		assertEquals(List.of(Messages.getString("PE2_Uncertainty"), "MC F", "S-1 - " + LossParameters.CONSTANT_RATE), rows);
	}

	/** Components > Terrain Data Manager: the project's terrains are listed; Delete takes the selected one out of the store. */
	@Test
	void terrainManagerDeletesTheSelectedTerrain(@TempDir Path dir) throws Exception {
		Hms.hmsEngine().createProject("Terrains", dir.toString(), "");
		ModelRegistry.getDataAccess().createTerrain("Terrain 1");
		ModelRegistry.getDataAccess().createTerrain("Terrain 2");
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showComponentManager(ObjectType.TERRAIN));
		ComponentManagerDialog manager = window(ComponentManagerDialog.class);
		assertTrue(listed(manager, "Terrain 1") && listed(manager, "Terrain 2"));
		click(manager, "Terrain 1", "CM_Manager_Delete", JOptionPane.YES_OPTION);
		until(() -> ModelRegistry.getDataAccess().getTerrain("Terrain 1") == null);
		assertNotNull(ModelRegistry.getDataAccess().getTerrain("Terrain 2"));
		until(() -> !listed(manager, "Terrain 1"));
	}

	/** Components > Meteorologic Model Manager: Copy gives the copy the source's description, as the explorer's copy does. */
	@Test
	void metManagerCopyKeepsTheDescription(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Mets", dir.toString(), "");
		MetModel met = new MetModel("Met 1");
		met.setDescription("Wet year");
		project.addMetProxy(new MetProxy(met));
		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showComponentManager(ObjectType.MET));
		ComponentManagerDialog manager = window(ComponentManagerDialog.class);
		click(manager, "Met 1", "CM_Manager_Copy", "Met 2");
		until(() -> listed(manager, "Met 2"));
		assertEquals("Wet year", project.getMetProxy("Met 2").getModel().getDescription());
	}

	/** Tools > Program Settings: OK gives the edited settings to the engine. */
	@Test
	void programSettingsApplyToTheEngine() throws Exception {
		ProgramSettings settings = Hms.hmsEngine().programSettings();
		// The original values are kept so that finally restores them, since the engine's settings
		// outlive this test.
		boolean cut = settings.isCutConfirmationEnabled();
		int decimals = settings.getDecimals();
		try {
			SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showProjectDialog("ProgramSettings"));
			ProgramSettingsDialog dialog = window(ProgramSettingsDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				find(dialog, JCheckBox.class, Messages.getString("TM_Settings_CutConfirmation")).doClick();
				// Set to a value sure to differ: 4 when decimals are 5, otherwise 5.
				find(dialog, JSpinner.class, null).setValue(decimals == 5 ? 4 : 5);
				find(dialog, AbstractButton.class, Messages.getString("Global_OK")).doClick();
			});
			// applied() returns a future that completes once OK has been handled; the test waits
			// at most 10 seconds for it.
			dialog.applied().get(10, TimeUnit.SECONDS);
			assertEquals(!cut, settings.isCutConfirmationEnabled());
			assertEquals(decimals == 5 ? 4 : 5, settings.getDecimals());
			// After applying, the dialog is no longer displayable.
			assertFalse(dialog.isDisplayable());
		} finally {
			settings.setCutConfirmationEnabled(cut);
			settings.setDecimals(decimals);
		}
	}

	/** Tools > Delete Results: the selected run's records leave its store; another run's stay. */
	@Test
	void deleteResultsRemovesOnlyTheSelectedRunsRecords(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Results", dir.toString(), "");
		// Each run computes on a junction-only basin over five hours at 60 minutes, enough to
		// write records to the store.
		Basin basin = project.createNewBasin("Upper", "", false).acquire();
		basin.createElement("Outlet", ElementType.JUNCTION);
		project.addMetProxy(new MetProxy(new MetModel("Met")));
		ControlHandle control = project.createNewControl("Jan", "", false);
		control.setStartTime(new HecTime("01Jan2020", "0000"));
		control.setEndTime(new HecTime("01Jan2020", "0500"));
		control.setTimeInterval(60);
		project.saveControl();
		for (String name : new String[] { "Run 1", "Run 2" }) {
			Run run = project.getRunManager().createRun(name);
			run.setBasinName("Upper");
			run.setMetName("Met");
			run.setControlName("Jan");
			assertEquals(0, run.compute());
		}
		// Both runs write to the same store, so the deletion must pick Run 1's records out by
		// their F part.
		String store = project.getRunManager().getRun("Run 1").getStoreFile();
		assertTrue(records(store, "RUN:Run 1") > 0);
		int others = records(store, "RUN:Run 2");
		assertTrue(others > 0);

		SwingUtilities.invokeAndWait(() -> Hms.hmsDialogManager().showProjectDialog("DeleteResults"));
		DeleteResultsDialog dialog = window(DeleteResultsDialog.class);
		click(dialog, "Run 1", "CM_Manager_Delete", JOptionPane.YES_OPTION);
		// deleted() is null until the delete has begun; it then returns a future whose result, 0,
		// is asserted.
		until(() -> dialog.deleted() != null);
		assertEquals(0, dialog.deleted().get(10, TimeUnit.SECONDS));
		assertEquals(0, records(store, "RUN:Run 1"));
		assertEquals(others, records(store, "RUN:Run 2"));
		assertFalse(project.getRunManager().getRun("Run 1").hasResults());
	}

	private static int records(String store, String fPart) {
		HecDataManager dss = new HecDataManager(store);
		// Every path part except F is a wildcard, so this counts all records of the one run.
		int n = dss.getCatalog(false, "/*/*/*/*/*/" + fPart + "/").length;
		dss.close();
		return n;
	}

	/**
	 * Selects the name in the dialog's list, presses its button (labelled by the message key) later
	 * on the event thread, and answers the question it asks.
	 */
	private static void click(JDialog dialog, String name, String key, Object answer) throws Exception {
		String label = Messages.getString(key);
		SwingUtilities.invokeAndWait(() -> find(dialog, JList.class, null).setSelectedValue(name, false));
		// The button is pressed with invokeLater because it shows a modal pane, which the code
		// below answers.
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, label).doClick());
		// Waits for any showing dialog that holds an option pane and returns that pane.
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog d && find(d, JOptionPane.class, null) != null) {
					return find(d, JOptionPane.class, null);
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> {
			// A String answer is input confirmed with OK; any other answer, such as YES_OPTION,
			// becomes the pane's value directly.
			if (answer instanceof String text) {
				pane.setInputValue(text);
				pane.setValue(JOptionPane.OK_OPTION);
			} else {
				pane.setValue(answer);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			// With text given, only an AbstractButton labelled exactly so matches; with null, the
			// first component of the type in depth-first order is returned.
			if (type.isInstance(k) && (text == null || k instanceof AbstractButton b && text.equals(b.getText()))) {
				return (T) k;
			}
			if (k instanceof Container inner) {
				T found = find(inner, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean listed(ComponentManagerDialog dialog, String name) {
		JList<?> list = find(dialog, JList.class, null);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// name.equals compares with each entry, so only entries held as Strings can match.
			if (name.equals(list.getModel().getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static <T extends Window> T window(Class<T> type) throws Exception {
		// The first showing window of the type, waited for up to about 10 seconds.
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	private static void until(BooleanSupplier condition) throws Exception {
		// A false condition becomes null so waitFor keeps polling.
		waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	private static <T> T waitFor(Callable<T> probe) throws Exception {
		// A hundred probes 100 ms apart, about 10 seconds; an exception from the probe ends the
		// wait at once.
		for (int i = 0; i < 100; i++) {
			T value = probe.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
