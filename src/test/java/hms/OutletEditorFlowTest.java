/*
 * Drives the running application to edit a controlled-outflow reservoir's outlets in the area
 * editor, then checks the result in the model and in basin files. Each test launches the
 * application and builds a project, basin and reservoir in the model. It waits for their rows in
 * the explorer, opens the area editor from the menu and enters values in an outlet tab. The values
 * are then read back from the route object, from a rewritten copy of the basin or from the saved
 * basin file. Widget changes run on the event thread while the test thread waits and asserts, and
 * the main frame is disposed at the end whatever the outcome.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet.ControlledOutflowRouteEditor;
import hms.gui.widget.NumberField;
import hms.gui.widget.SearchableComboBox;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.OutletRatingElement;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A controlled-outflow reservoir's outlets in the element editor (Parameters > Area Editor): each
 * has a tab, 003's ControlledOutflowRouteEditor, and one more tab adds an outlet; the method chosen
 * there makes a new structure of that kind (an orifice), whose values typed in the tab are those
 * the route computes by and the basin file keeps.
 */
class OutletEditorFlowTest {

    @Test
    void orificeAddedAndSetInTheOutletTab(@TempDir Path dir) throws Exception {
        // The test shows real windows, so it is skipped, not failed, where no screen is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        // A one-element holder lets the lambdas below set the editor, and lets the finally block
        // close its window even if a later step fails.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Outlets", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            // This route object is the one checked after the editor saves, so the editor must
            // write the orifice into it rather than replace it.
            ControlledOutflowRoute route = (ControlledOutflowRoute) pond.getRouteElement();
            // The basin and reservoir are made off the event thread, so their explorer rows are
            // awaited before the basin row can be selected.
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            // The area editor item is looked up by its message key anywhere in the menu bar, and
            // it is clicked only once it is enabled.
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            // The click is queued rather than waited on, so the test thread does not block on it
            // and polls the open windows for the editor instead.
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    // Every showing window is searched and the first BasinElementEditor in each is
                    // kept; the wait ends once one is held.
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            // On the event thread the first outlet tab is filled: its first combo box chooses
            // Orifice, and number fields 0, 1 and 2 get elevation 101, area 0.5 and coefficient
            // 0.6, as the checks below read them back; save then hands them to the route.
            SwingUtilities.invokeAndWait(() -> {
                ControlledOutflowRouteEditor tab = (ControlledOutflowRouteEditor) find(editor[0].getTabs(),
                        ControlledOutflowRouteEditor.class, 0);
                assertNotNull(tab);
                ((SearchableComboBox<?>) find(tab, SearchableComboBox.class, 0)).setSelectedItem("Orifice");
                ((NumberField) find(tab, NumberField.class, 0)).setText("101");
                ((NumberField) find(tab, NumberField.class, 1)).setText("0.5");
                ((NumberField) find(tab, NumberField.class, 2)).setText("0.6");
                editor[0].save();
            });
            OutletRatingElement orifice = assertInstanceOf(OutletRatingElement.class, route.getStructure(0));
            // The elevation uses zero tolerance because the text 101 must parse to exactly 101.
            // For the flow the head is 105 - 101 = 4 m, so sqrt(2 x 9.80665 x 4) is about 8.857,
            // and 0.6 x 0.5 = 0.3 times that gives about 2.657.
            assertEquals(101.0, orifice.getElevation().value(), 0.0);
            // the outlet passes n C A sqrt(2 g H): one barrel, 0.6 x 0.5 m2 under 4 m of head
            assertEquals(0.6 * 0.5 * Math.sqrt(2 * 9.80665 * 4.0), orifice.getFlowAt(105.0), 1e-9);

            // The edited basin is written to a new file in the temp folder and that copy is
            // opened, so the orifice's area must survive a round trip; write reports success as 0.
            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            ControlledOutflowRoute read = (ControlledOutflowRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement();
            assertEquals(0.5, assertInstanceOf(OutletRatingElement.class, read.getStructure(0)).getArea().value(), 0.0);
        } finally {
            // Cleanup runs on the event thread. The editor's window is closed only if the editor
            // was found and still sits in a window, and the main frame is always disposed.
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** A culvert's length 30 typed in its outlet tab of the area editor window and left there: File > Save writes it into the basin file. */
    @Test
    void culvertLengthLeftInTheOutletTabIsSaved(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Culverts", dir.toString(), "");
            // The reservoir gets a controlled-outflow route with one culvert outlet, so the area
            // editor opens with a culvert tab.
            Reservoir pond = (Reservoir) project.createNewBasin("Upper", "", false).acquire().createElement("Pond", ElementType.RESERVOIR);
            ((ControlledOutflowRoute) pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW)).setOutletCount(StructureType.CULVERT, 1);
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            // The editor is opened and its length field reached through helpers of another flow
            // test, using the length label's message text.
            BasinElementEditor editor = ModifiedPulsEditorFlowTest.openAreaEditor();
            // Only the field's text is set and no Apply or editor save follows, so the check
            // passes only if File > Save takes the value still in the field.
            SwingUtilities.invokeAndWait(() -> ((NumberField) ModifiedPulsEditorFlowTest.after(editor.getTabs(), Messages.get("RCU_Length_L"))).setText("30"));
            ResultsReopenFlowTest.save();
            // The basin file is read from the project's folder, next to the project file, and must
            // hold the typed length as text.
            String text = Files.readString(new File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin"));
            assertTrue(text.contains("Length: 30"), text);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }
}
