/*
 * Opens the area editor on a controlled-outflow reservoir with a junction beside it, sets the
 * spillway count, evaporation and auxiliary connection in the reservoir tab, and saves. The route
 * object fetched before the editor opened is checked directly, so the edits must land on that same
 * object: the spillway count already before the save, evaporation and the auxiliary target after
 * it. The basin is then written to a copy file and read back with Basin.open, showing all three
 * values survive the file. after finds each row's field by walking the tab's components depth
 * first.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.AuxConnectCombo;
import hms.gui.combo.YesNoCombo;
import hms.gui.editor.BasinElementEditor;
import hms.gui.widgets.IntSpinner;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.Weir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A controlled-outflow reservoir in the element editor (basin selected, Parameters > Area Editor):
 * its tab shows 003's ElementReservoirEditor rows; a spillway counted there is added to the route
 * at once; evaporation and the auxiliary connection chosen there are the reservoir's after Apply;
 * all three are in the basin file.
 */
class ReservoirElementEditorFlowTest {

    @Test
    void spillwayAndEvaporationSetInTheReservoirTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Dams", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            pond.setRouteMethod(BasinOutflowType.CONTROLLED_OUTFLOW);
            // The junction gives the auxiliary-connection combo a target to choose by name.
            basin.createElement("Side", ElementType.JUNCTION);
            // Taken before the editor opens; the assertions below read this object, not one
            // fetched afresh.
            ControlledOutflowRoute route = (ControlledOutflowRoute) pond.getRouteElement();
            // Waits until all three elements show as rows before the basin is selected.
            MainWindowFlowTest.waitForRows("Upper", "Pond", "Side");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            assertNotNull(editor[0]);
            SwingUtilities.invokeAndWait(() -> {
                ((IntSpinner) after(editor[0].getTabs(), "ElementReservoir_Spillway_Count_L")).setValue(1);
                // Checked straight after the spinner change and before save, so the count must
                // reach the route at once.
                assertEquals(1, route.getSpillwayCount());
                YesNoCombo evaporation = (YesNoCombo) after(editor[0].getTabs(), "ElementReservoir_Evaporation_Include_L");
                // Evaporation is checked off before the choice, so the later true can only come
                // from the choice and the save.
                assertFalse(route.hasEvaporation());
                evaporation.setSelectedItem(YesNoCombo.YES);
                ((AuxConnectCombo) after(editor[0].getTabs(), "ElementReservoir_AuxConnect_L")).setSelectedItem("Side");
                // The save runs in the same task, after all three choices have been made.
                editor[0].save();
            });
            assertTrue(route.hasEvaporation());
            assertEquals("Side", pond.getAuxiliaryTarget().getName());
            // The spillway added by the count shows up as a Weir at structure index 0.
            assertInstanceOf(Weir.class, route.getStructure(0));

            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            // The file is read into a separate Basin, so the checks below come from the file, not
            // from the edited objects.
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            ControlledOutflowRoute read = (ControlledOutflowRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement();
            assertEquals(1, read.getSpillwayCount());
            assertTrue(read.hasEvaporation());
            assertEquals("Side", ((Reservoir) reopened.getElement("Pond")).getAuxiliaryTarget().getName());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** The component laid out after the label with the text (the field of its row). */
    private static Component after(Container c, String label) {
        Component[] row = c.getComponents();
        // The label's text is compared with the string as given, not looked up through Messages,
        // unlike field in the reservoir editor test.
        for (int i = 0; i < row.length; i++) {
            if (row[i] instanceof LabeledField l && label.equals(l.getText()) && i + 1 < row.length) {
                return row[i + 1];
            }
            // The search goes depth first into each nested container; a null result fails the
            // pattern, so the scan moves on to the next sibling, and the first match in that order
            // wins.
            if (row[i] instanceof Container inner && after(inner, label) instanceof Component found) {
                return found;
            }
        }
        // Null when no label in the whole tree shows the text.
        return null;
    }
}
