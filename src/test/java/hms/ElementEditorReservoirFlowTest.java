package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.ElementEditorFrame;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.editor.BasinElementEditor;
import hms.gui.reservoir.outlet.ControlledOutflowRouteEditor;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin's reservoir in the element editor as a user opens it (basin selected, Parameters >
 * Area Editor): its tab is the reservoir element view, and the route method chosen there becomes
 * the route the reservoir computes by.
 */
class ElementEditorReservoirFlowTest {

    @Test
    void routeMethodChosenInTheReservoirTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            ReservoirElement pond = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
            Thread.sleep(500);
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
                BasinOutflowComboBox route = (BasinOutflowComboBox) find(editor[0].getTabs(), BasinOutflowComboBox.class, 0);
                route.setSelectedItem(BasinOutflowType.SPECIFIED_OUTFLOW.getDisplayName());
                editor[0].save();
            });
            assertEquals(BasinOutflowType.SPECIFIED_OUTFLOW, pond.getRouteMethod());
            // the route the editors edit is the one the reservoir's compute runs
            assertSame(((Reservoir) pond).findComputationAncestor(), pond.getRouteElement());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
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
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        boolean preferred = settings.isEditorDialogPreferred();
        ElementEditorFrame[] editor = new ElementEditorFrame[1];
        try {
            settings.setEditorDialogPreferred(true);
            Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Pond", ElementType.RESERVOIR);
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Pond"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ElementEditorFrame frame && w.isShowing()) {
                        editor[0] = frame;
                    }
                }
                return editor[0] != null;
            });
            assertNull(find(editor[0], ControlledOutflowRouteEditor.class, 0));
            SwingUtilities.invokeAndWait(() -> {
                ((BasinOutflowComboBox) find(editor[0], BasinOutflowComboBox.class, 0))
                        .setSelectedItem(BasinOutflowType.CONTROLLED_OUTFLOW.getDisplayName());
                MainWindowFlowTest.findButton(editor[0], Messages.getString("CompEditor_Apply")).doClick();
            });
            waitFor(() -> find(editor[0], ControlledOutflowRouteEditor.class, 0) != null);
            assertNotNull(find(editor[0], ControlledOutflowRouteEditor.class, 0));
        } finally {
            settings.setEditorDialogPreferred(preferred);
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null) {
                    editor[0].close(false);
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
