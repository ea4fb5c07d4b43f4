package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.gui.DialogAnswers;
import hms.gui.RunDialog;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.element.Snapshot;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.tasks.RunDialogTask;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Snapshots of a run's state from the run's dialog: a run with a Save State name takes a snapshot
 * at the end of its window (its state file in basinStates); the run started from that snapshot
 * begins at the baseflow the first run ended with instead of the initial discharge.
 */
class SnapshotRunTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    @Test
    void runStartsFromTheSnapshotItTook(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("States", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub", ElementType.SUBBASIN);
        sub.setArea("10");
        BaseflowParameters baseflow = (BaseflowParameters) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
        baseflow.getParameters().setText(BaseflowParameters.INITIAL_DISCHARGE, "8");
        baseflow.getParameters().setText(BaseflowParameters.RECESSION_FACTOR, "0.5");
        baseflow.getParameters().setText(BaseflowParameters.THRESHOLD_FLOW, "0");
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.connect("Sub", "Outlet", true);
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        ControlHandle control = project.createNewControl("Day", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Day");

        // first compute (Compute > Compute Current): the snapshot "Day end" is taken at the end of the day
        RunDialog dialog = openDialog();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog.getContentPane(), JTextField.class, 1)).setText("Day end");
            MainWindowFlowTest.findButton(dialog.getContentPane(), Messages.get("RunDialog_OK")).doClick();
        });
        MainWindowFlowTest.computeSelected(run);
        waitFor(() -> project.snapshotAlbum().getSnapshot("Day end") != null);
        assertEquals(8.0, sub.getOutflow().getValue(0), 1e-6);
        double ended = baseflow.getStepBaseflow();
        assertTrue(ended < 5.0, "the recession halves the baseflow over the day: " + ended);
        Snapshot snapshot = project.snapshotAlbum().getSnapshot("Day end");
        assertNotNull(snapshot);
        assertTrue(Files.isRegularFile(dir.resolve("basinStates").resolve(snapshot.getStateFileName())));
        String index = Files.readString(dir.resolve("basinStates").resolve("States.stateIndex"));
        assertTrue(index.contains("Run ID: Run 1") && index.contains("Basin Name: Upper"), index);

        // second compute, started from the snapshot: the first flow is the baseflow the first run ended with
        RunDialog again = openDialog();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(again.getContentPane(), JTextField.class, 1)).setText("");
            ((JComboBox<?>) find(again.getContentPane(), JComboBox.class, 3)).setSelectedItem("Day end");
            MainWindowFlowTest.findButton(again.getContentPane(), Messages.get("RunDialog_OK")).doClick();
        });
        assertEquals("Day end", run.getStartState());
        assertEquals(0, run.compute());
        assertEquals(ended, sub.getOutflow().getValue(0), 1e-6);
        // the main window's compute of the first run may still be writing its results
        MainWindowFlowTest.waitForTasks();
    }

    /** Sub renamed from its popup after its run saved "Day end" (8 CFS halved over the day): the run started from it begins at 4. */
    @Test
    void renamedSubbasinStartsFromItsSavedState(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Renamed", dir.toString(), "");
        Run run = dayEndRun(project);
        Basin basin = project.getBasinProxy("Upper").acquire();
        renamed("Sub", "Sub 2", "PE1_Popup_Subbasin_Rename");
        waitFor(() -> basin.getElement("Sub 2") != null);
        run.setSaveState("");
        run.setStartState("Day end");
        assertEquals(0, run.compute());
        assertEquals(4.0, ((SubbasinElement) basin.getElement("Sub 2")).getOutflow().getValue(0), 1e-6);
        MainWindowFlowTest.waitForTasks();
    }

    /** The same with Upper renamed Lower from its popup before Sub is renamed: the run of Lower started from "Day end" begins at 4. */
    @Test
    void renamedBasinKeepsItsSavedState(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = Hms.hmsEngine().createProject("Moved", dir.toString(), "");
        Run run = dayEndRun(project);
        renamed("Upper", "Lower", "PE1_Popup_Basin_Rename");
        waitFor(() -> project.getBasinProxy("Lower") != null);
        Basin basin = project.getBasinProxy("Lower").acquire();
        renamed("Sub", "Sub 2", "PE1_Popup_Subbasin_Rename");
        waitFor(() -> basin.getElement("Sub 2") != null);
        run.setSaveState("");
        run.setStartState("Day end");
        assertEquals(0, run.compute());
        assertEquals(4.0, ((SubbasinElement) basin.getElement("Sub 2")).getOutflow().getValue(0), 1e-6);
        MainWindowFlowTest.waitForTasks();
    }

    /** Basin Upper's Sub (8 CFS of baseflow halved over the day) computed by Run 1, which saves "Day end". */
    private static Run dayEndRun(Project project) throws Exception {
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("Sub", ElementType.SUBBASIN);
        sub.setArea("10");
        BaseflowParameters baseflow = (BaseflowParameters) sub.setBaseflowMethod(BaseflowMethod.RECESSION);
        baseflow.getParameters().setText(BaseflowParameters.INITIAL_DISCHARGE, "8");
        baseflow.getParameters().setText(BaseflowParameters.RECESSION_FACTOR, "0.5");
        baseflow.getParameters().setText(BaseflowParameters.THRESHOLD_FLOW, "0");
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        ControlHandle control = project.createNewControl("Day", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Day");
        run.setSaveState("Day end");
        assertEquals(0, run.compute());
        return run;
    }

    /** The node of the component tree renamed from its popup entry. */
    private static void renamed(String row, String name, String item) throws Exception {
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> MainWindowFlowTest.rows(components).contains(row));
        DialogAnswers answers = DialogAnswers.start(name);
        MainWindowFlowTest.popup(components, row, item);
        assertTrue(answers.finish());
    }

    private static RunDialog openDialog() throws Exception {
        assertEquals(0, new RunDialogTask("Run 1", null).execute());
        RunDialog[] dialog = new RunDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof RunDialog d && d.isShowing()) {
                    dialog[0] = d;
                }
            }
            return dialog[0] != null;
        });
        assertNotNull(dialog[0]);
        return dialog[0];
    }
}
