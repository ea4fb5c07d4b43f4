/*
 * Tests the running application as it edits reservoirs and sources in the element editor, and
 * checks the computes that follow. Most tests start the program, create a project in a temporary
 * directory and open the dialog editor through openWindow. That helper sets the dialog preference,
 * selects basin and element, clicks Area Editor and polls for the window. close sets the
 * preference back to false and disposes both windows, so every test that calls openWindow also
 * calls close in its finally block. Two tests run Compute Current and check the Outlet's computed
 * flow, and one checks an error message.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.ElementEditorFrame;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet.ControlledOutflowRouteEditor;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.widgets.LabeledField;
import hms.model.element.Run;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.element.ElementType;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.InitialCondition;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hec.heclib.util.HecDoubleArray;
import hms.Messages;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin's reservoir in the element editor as a user opens it (basin selected, Parameters >
 * Area Editor): its tab is the reservoir element view, and the route method chosen there becomes
 * the route the reservoir computes by; the editor window follows it, and a source flow entered there is the run's.
 */
class ElementEditorReservoirFlowTest {

    @Test
    void routeMethodChosenInTheReservoirTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // A one-slot array, because the lambdas that search for the editor can only capture
        // effectively final locals.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            ReservoirElement pond = (Reservoir) ReservoirEditorFlowTest.ponds(dir).getElement("Pond");
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            // Only the basin is selected, so the editor is found by the BasinElementEditor it
            // contains rather than as an element window.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            // deepItem is given the message key here, not the localized text.
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    // find returns the first such component or null; the pattern skips null, so
                    // windows without an editor are passed over.
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            assertNotNull(editor[0]);
            SwingUtilities.invokeAndWait(() -> {
                BasinOutflowComboBox route = (BasinOutflowComboBox) find(editor[0].getTabs(), BasinOutflowComboBox.class, 0);
                // The combo is set by display name, the form of item this combo is given.
                route.setSelectedItem(BasinOutflowType.SPECIFIED_OUTFLOW.getDisplayName());
                // save() writes the editor's values straight to the reservoir without an Apply
                // button, so the assertions below need no polling.
                editor[0].save();
            });
            assertEquals(BasinOutflowType.SPECIFIED_OUTFLOW, pond.getRouteMethod());
            // the route the editors edit is the one the reservoir's compute runs
            assertSame(((Reservoir) pond).findComputationAncestor(), pond.getRouteElement());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // Only disposes the editor's window if the editor was found and placed in one.
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** In the element editor window, a route method chosen and applied in the reservoir tab brings that route's tabs. */
    @Test
    void dialogEditorFollowsTheRouteMethod(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
        // The reservoir is created with its default route, which is why no controlled-outflow
        // editor is expected before the change.
        project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR);
        ElementEditorFrame[] editor = new ElementEditorFrame[1];
        try {
            editor[0] = openWindow("Pond");
            assertNull(find(editor[0], ControlledOutflowRouteEditor.class, 0));
            SwingUtilities.invokeAndWait(() -> {
                ((BasinOutflowComboBox) find(editor[0], BasinOutflowComboBox.class, 0))
                        .setSelectedItem(BasinOutflowType.CONTROLLED_OUTFLOW.getDisplayName());
                MainWindowFlowTest.findButton(editor[0], Messages.getString("CompEditor_Apply")).doClick();
            });
            // The window rebuilds its tabs after Apply, so this polls before asserting.
            waitFor(() -> find(editor[0], ControlledOutflowRouteEditor.class, 0) != null);
            assertNotNull(find(editor[0], ControlledOutflowRouteEditor.class, 0));
        } finally {
            close(editor[0]);
        }
    }

    /** The constant flow entered for a source in the element editor window is the flow Compute > Compute Current takes to the outlet. */
    @Test
    void sourceFlowEnteredInTheWindowIsComputedByTheRun(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        Run run = MainWindowFlowTest.demoRun(dir, "Wells");
        Basin basin = Hms.hmsEngine().project().getBasin("Upper");
        ((Source) basin.createElement("Spring", ElementType.SOURCE)).setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        // Connects Spring downstream to Junction-1 so its flow is carried to the Outlet.
        basin.connect("Spring", "Junction-1", true);
        ElementEditorFrame[] editor = new ElementEditorFrame[1];
        try {
            editor[0] = openWindow("Spring");
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) ((ConstantFlowPanel) find(editor[0], ConstantFlowPanel.class, 0)).getField(Messages.getString("ElementSource_Flow_L"))).setText("12");
                MainWindowFlowTest.findButton(editor[0], Messages.getString("CompEditor_Apply")).doClick();
                // The window is closed on the event thread right after Apply, before the run
                // computes from the test thread.
                editor[0].close(false);
            });
            MainWindowFlowTest.computeSelected(run);
            // A constant 12 at the source gives 12 at the Outlet at any step; index 3 is checked.
            assertEquals(12.0, basin.getElement("Outlet").getOutflow().getValue(3), 1e-9);
        } finally {
            close(editor[0]);
        }
    }

    /**
     * A controlled-outflow reservoir whose spillway has no crest values yet fails its run from Compute > Compute
     * Current with ERROR 41507 naming the spillway in the message list; with the crest entered the run computes.
     */
    @Test
    void spillwayWithoutItsCrestSaysWhyTheRunFails(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Run run = MainWindowFlowTest.demoRun(dir, "Spill");
            // Elevation-storage table, 100 m holding 0 and 110 m holding 10000 thousand m3, which
            // the route refers to by name.
            TableData table = ModelRegistry.getPairedDataManager().createTable("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE);
            table.setValues(new HecDoubleArray(new double[] {100, 110}), new HecDoubleArray(new double[] {0, 10000}));
            table.setUnits("M", "THOU M3", false);
            Basin basin = Hms.hmsEngine().project().getBasin("Upper");
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            basin.connect("Pond", "Junction-1", true);
            ControlledOutflowRoute route = (ControlledOutflowRoute) pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            route.setElevationStorageTable("Pond ES");
            // The start at 101 m lies between the table's 100 and 110, and above the 100.8 m crest
            // set later.
            route.setInitialCondition(InitialCondition.INITIAL_ELEVATION, 101);
            // One broad-crested spillway is added with no length, crest or coefficient entered,
            // which is the case that must fail.
            route.setSpillwayCount(StructureType.BROAD_CRESTED_SPILLWAY, 1);
            JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
            // The message area is cleared so the checks below see only this run's output.
            SwingUtilities.invokeAndWait(() -> messages.setText(""));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), run.getName()));
            JMenuItem compute = MainWindowFlowTest.item(Messages.getString("CO_ComputeCurrent_L"));
            waitFor(compute::isEnabled);
            SwingUtilities.invokeAndWait(compute::doClick);
            waitFor(() -> messages.getText().contains("41507"));
            // Expected form is code, element, structure label and structure number: "41507: Pond,
            // <label>, 1".
            assertTrue(messages.getText().contains("41507: Pond, " + StructureType.BROAD_CRESTED_SPILLWAY.getLabel() + ", 1"),
                    messages.getText());
            // The first structure of the route is the spillway added above.
            Weir spillway = (Weir) route.getStructures().get(0);
            spillway.setLength(10);
            spillway.setCrestElevation(100.8);
            spillway.setCoefficient(1.7);
            MainWindowFlowTest.computeSelected(run);
            // Weir flow C x L x H^1.5 with head 101 - 100.8 = 0.2 m: 1.7 x 10 x 0.0894, about 1.52
            // m3/s at the first value.
            assertEquals(1.7 * 10 * Math.pow(0.2, 1.5), basin.getElement("Outlet").getOutflow().getValue(0), 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A controlled-outflow reservoir starting from an initial outflow: the editor window's value
     * row shows the range text of the initial outflow's key at the value's 2 decimals.
     */
    @Test
    void initialOutflowRowShowsItsRange(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
        Reservoir pond = (Reservoir) project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR);
        ((ControlledOutflowRoute) pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW))
                .setInitialCondition(InitialCondition.INITIAL_OUTFLOW, 5);
        ElementEditorFrame[] editor = new ElementEditorFrame[1];
        try {
            editor[0] = openWindow("Pond");
            LabeledField[] row = new LabeledField[1];
            waitFor(() -> {
                // Walks the LabeledField components by index until find returns null; if several
                // rows share the caption, the last one is kept.
                for (int i = 0; find(editor[0], LabeledField.class, i) instanceof LabeledField label; i++) {
                    if (label.getCaption().equals(Messages.get("ElementReservoir_InitQ_Val_L"))) {
                        row[0] = label;
                    }
                }
                return row[0] != null;
            });
            // The row's units slot is expected to hold this exact text rather than a unit name.
            assertEquals("INITIAL_OUTFLOW: 2", row[0].getUnits());
        } finally {
            close(editor[0]);
        }
    }

    /** Opens the element editor window on the element from the main window (basin and element selected, Parameters > Area Editor). */
    private static ElementEditorFrame openWindow(String element) throws Exception {
        // Set to true here; close sets it to false afterwards rather than to its earlier value.
        Hms.hmsEngine().programSettings().setEditorDialogPreferred(true);
        MainWindowFlowTest.waitForRows("Upper", element);
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        // Basin first, then element, so the element's row is expanded into view before it is
        // selected.
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), element));
        JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
        waitFor(areaEditor::isEnabled);
        // invokeLater, so the test thread can go on polling while the window opens.
        SwingUtilities.invokeLater(areaEditor::doClick);
        ElementEditorFrame[] editor = new ElementEditorFrame[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ElementEditorFrame frame && w.isShowing()) {
                    editor[0] = frame;
                }
            }
            return editor[0] != null;
        });
        return editor[0];
    }

    /** Closes the editor window (when open) and the main window, the frame editor preferred again. */
    private static void close(ElementEditorFrame editor) throws Exception {
        Hms.hmsEngine().programSettings().setEditorDialogPreferred(false);
        SwingUtilities.invokeAndWait(() -> {
            // editor is null if openWindow failed, and not displayable if a test already closed
            // it; only a live window is closed.
            if (editor != null && editor.isDisplayable()) {
                editor.close(false);
            }
            Hms.hmsFrame().dispose();
        });
    }
}
