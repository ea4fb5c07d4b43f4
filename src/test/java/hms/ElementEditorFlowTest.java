package hms;

import static hms.QaGisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.basin.ParameterPanel;
import hms.gui.basin.ReachPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.editor.BasinElementEditor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor as a user opens it: the basin selected in the explorer, Parameters > Area
 * Editor shows its subbasin's tabs, and the curve number typed in the loss tab reaches the
 * subbasin when the editor saves.
 */
class ElementEditorFlowTest {

    @Test
    void subbasinLossFromTheParametersMenu(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Editing", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            sub.setLossRateMethod(LossMethodType.SCS_LOSS);
            MainWindowFlowTest.waitForRows("Upper", "Sub-1");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            assertNotNull(areaEditor);
            // the item follows the basin selection on the event thread
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeLater(areaEditor::doClick);
            BasinElementEditor editor = null;
            // the editor showing the subbasin (an open editor takes the new selection on the event thread)
            for (int i = 0; i < 50 && (editor == null || find(editor.getTabs(), ScsLossPanel.class) == null); i++) {
                Thread.sleep(100);
                editor = null;
                for (Window w : Window.getWindows()) {
                    editor = editor != null || !w.isShowing() ? editor : find(w, BasinElementEditor.class);
                }
            }
            assertNotNull(editor);
            BasinElementEditor shown = editor;
            SwingUtilities.invokeAndWait(() -> {
                ParameterPanel loss = find(shown.getTabs(), ScsLossPanel.class);
                ((JTextField) loss.getField(LossParameters.CURVE_NUMBER)).setText("78");
                shown.save();
            });
            assertEquals(78.0, sub.getLossComponent().getValue(LossParameters.CURVE_NUMBER, 0.0), 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void openEditorFollowsANewSelection(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Following", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            basin.createElement("Reach-1", ElementType.REACH);
            MainWindowFlowTest.waitForRows("Upper", "Sub-1", "Reach-1");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Sub-1"));
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeAndWait(areaEditor::doClick);
            BasinElementEditor editor = find(Hms.hmsFrame().getContentPane(), BasinElementEditor.class);
            assertNotNull(find(editor.getTabs(), SubbasinPanel.class));
            // Area Editor again with the reach selected: the open editor shows the reach
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Reach-1"));
            SwingUtilities.invokeAndWait(areaEditor::doClick);
            assertNotNull(find(editor.getTabs(), ReachPanel.class));
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem it && text.equals(it.getText())) {
                return it;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }
}
