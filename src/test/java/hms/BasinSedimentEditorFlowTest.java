/*
 * Flow tests that start the whole application once, build projects in temporary folders through
 * the engine, select basin nodes in the explorer tree, and type into the sediment panel. Each test
 * then checks what the saved basin file or a reopened basin model holds. Finding components,
 * selecting tree nodes and polling come from MainWindowFlowTest, and saving goes through
 * ResultsReopenFlowTest.save. The application frame is static state shared by every test: it is
 * started in start and disposed in close, so tests must not close it themselves.
 */
package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.DialogAnswers;
import hms.gui.basin.editor.SedimentComponent;
import hms.gui.combo.GradeScaleInput;
import hms.gui.widget.NumberField;
import hms.model.Project;
import hms.model.basin.BasinModel;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin model selected in the explorer shows its sediment properties (003 SedimentComponent);
 * a specific gravity entered there is applied when another node is selected and kept in the basin
 * file through File > Save and a reopen; its unit weights are in the project's units.
 */
class BasinSedimentEditorFlowTest {

    @BeforeAll
    static void start() throws Exception {
        // Opening the main window needs a screen, so a headless run skips every test of the class
        // rather than failing them.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        // An empty task is awaited on the event thread so that work queued while the frame
        // appeared has run before any test touches its components.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        // Disposal is attempted only when a frame exists.
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** Selects the named node of the component tree once it is shown. */
    private static void selectNode(String name) throws Exception {
        // A one-element array lets the event-thread lambda hand its result back to the polling
        // lambda, which cannot assign a captured local.
        boolean[] selected = {false};
        waitFor(() -> {
            try {
                // select touches Swing trees, so it runs on the event thread; waitFor retries it
                // until the node is present, for instance while the tree is rebuilt after a
                // project opens.
                SwingUtilities.invokeAndWait(() -> selected[0] = select(Hms.hmsFrame().getContentPane(), name));
            } catch (Exception e) {
                // A failure of this attempt counts as not yet selected, so polling continues
                // instead of ending the test.
                return false;
            }
            return selected[0];
        });
    }

    @Test
    void specificGravityEnteredInTheBasinEditorIsSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Sediment", dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        project.createNewMet("Met", "", false);
        // Saving first puts the project's files on disk, and the basin file is then rewritten by
        // hand before the reopen reads it.
        ResultsReopenFlowTest.save();
        // the basin file with sediment on, read when the project is opened again
        Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
        // The hand-written basin turns sediment routing on with a grade scale and holds a single
        // junction.
        Files.writeString(file, String.join(System.lineSeparator(), "Basin: Upper", "     Enable Sediment Routing: Yes",
                "     Sediment Grade Scale: SIMPLE_4", "     End Sediment Grade Scale:", "End:", "", "Junction: J-1", "End:", ""));
        // The reopened project replaces the local reference, so later file paths and saves use it.
        project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MainWindowFlowTest.waitForRows("Upper");
        selectNode("Upper");
        // The sediment panel appears only after the selection is handled, so it is polled for
        // rather than looked up once.
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        SedimentComponent panel = (SedimentComponent) find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0);
        assertNotNull(panel);
        // The test depends on the specific gravity being the panel's first NumberField.
        NumberField gravity = (NumberField) find(panel, NumberField.class, 0);
        SwingUtilities.invokeAndWait(() -> gravity.setText("2.7"));
        // Moving the selection to another node is the step that carries the typed 2.7 into the
        // model before the save.
        selectNode("Met");

        ResultsReopenFlowTest.save();
        Project again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        BasinModel model = again.getBasinProxy("Upper");
        // acquire and release bracket the use of the model, and release sits in finally so an
        // assertion failure still releases the basin.
        try {
            var properties = model.acquire().getSedimentSettings().getSedimentProperties();
            assertEquals(2.7, properties.getSpecificGravity().value(), 1e-9);
            // the unit weights are in the project's units
            assertEquals(again.getUnitSystem() == 1 ? "LB/FT3" : "KG/M3", properties.getUnitWeightClay().getUnits());
        } finally {
            model.release();
        }
    }

    /** A specific gravity entered in the basin editor is kept by File > Save, then by File > Save As, while the basin node still shows. */
    @Test
    void specificGravityIsSavedWhileTheBasinShows(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Shown", dir.toString(), "");
        project.createNewBasin("Upper", "", false).acquire().getModelSettings().getSedimentSettings().setSedimentEnabled(true);
        selectNode("Upper");
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        NumberField gravity = (NumberField) find((SedimentComponent) find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0), NumberField.class, 0);
        SwingUtilities.invokeAndWait(() -> gravity.setText("2.7"));
        // The Save menu action is clicked while the basin editor still shows, so the typed value
        // must reach the file without any change of selection.
        SwingUtilities.invokeAndWait(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAction")::doClick);
        Path file = new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin");
        // The file is polled until it holds the value, written with two decimals, and a read error
        // while it is being written counts as not yet.
        waitFor(() -> {
            try {
                return Files.readString(file).contains("Sediment Specific Gravity: 2.70");
            } catch (IOException e) {
                return false;
            }
        });
        assertTrue(Files.readString(file).contains("Sediment Specific Gravity: 2.70"));
        SwingUtilities.invokeAndWait(() -> gravity.setText("2.8"));
        // The answers for the Save As dialog, a new name and the basin file's folder, are prepared
        // before the dialog opens; finish reports whether they were given.
        DialogAnswers answers = DialogAnswers.start("Renamed", file.getParent().toFile());
        // invokeLater is used because a modal Save As dialog blocks the doClick call until it is
        // answered, and waiting on it would stall the test thread before the answers run.
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "SaveProjectAsAction")::doClick);
        assertTrue(answers.finish());
        // The rename shows that Save As finished, and only then is the same basin path read again
        // for the 2.80.
        waitFor(() -> "Renamed".equals(Hms.hmsEngine().project().getName()));
        assertTrue(Files.readString(file).contains("Sediment Specific Gravity: 2.80"));
        ProjectFilesFlowTest.tasksEnded();
    }

    /** Custom grades entered with an unreadable specific gravity stay the basin's through File > Save, done twice; the gravity stays as it was. */
    @Test
    void customGradesStayThroughSaves(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Grades", dir.toString(), "");
        project.createNewBasin("Upper", "", false).acquire().getModelSettings().getSedimentSettings().setSedimentEnabled(true);
        selectNode("Upper");
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0) != null);
        SedimentComponent panel = (SedimentComponent) find(Hms.hmsFrame().getContentPane(), SedimentComponent.class, 0);
        NumberField gravity = (NumberField) find(panel, NumberField.class, 0);
        SwingUtilities.invokeAndWait(() -> gravity.setText("2.7"));
        // This first save writes 2.70, the value that must survive the unreadable entry below.
        ResultsReopenFlowTest.save();
        // Choosing Custom is what brings up the grade table, so the table is waited for next.
        SwingUtilities.invokeAndWait(() -> ((GradeScaleInput) find(panel, GradeScaleInput.class, 0)).setSelectedValue("Custom"));
        waitFor(() -> find(panel, JTable.class, 0) != null);
        JTable grades = (JTable) find(panel, JTable.class, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The first grade row takes a name in column 0 and 0.5 in column 3, and the gravity
            // field gets text that cannot be read as a number.
            grades.setValueAt("Fine", 0, 0);
            grades.setValueAt("0.5", 0, 3);
            gravity.setText("abc");
        });
        // The second save shows that the grades and the earlier gravity are still written after a
        // save has already written them once.
        ResultsReopenFlowTest.save();
        ResultsReopenFlowTest.save();
        String text = Files.readString(new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin"));
        assertTrue(text.contains("Sediment Grade: Fine"), text);
        assertTrue(text.contains("Sediment Specific Gravity: 2.70"), text);
    }
}
