/*
 * Drives the running application through its Swing windows to check the dialog element editor on
 * one subbasin. The test starts the program and builds a project through the model: one basin
 * holding a subbasin with SCS loss and kinematic wave transform. It then selects that subbasin in
 * the explorer tree, opens its editor from the menu bar, edits fields, presses Apply, and checks
 * both the subbasin's values and which panels the window now holds. Three helpers search
 * depth-first, by text, for a button, a menu item and a tree row. The editor-dialog preference is
 * saved first and restored in the finally block.
 */
package hms;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.ElementEditorFrame;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.method.transform.ClarkTransformPanel;
import hms.gui.basin.InitialConstantPanel;
import hms.gui.basin.KinematicCollectorPanel;
import hms.gui.basin.ScsLossPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.snowcomponent.SnowModelComponent;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor window as a user opens it when the settings prefer the dialog editor: the
 * subbasin selected in the explorer, Parameters > Area Editor opens its window, the curve number
 * typed in the loss tab reaches the subbasin on Apply, a loss method chosen in the subbasin tab
 * and applied brings its loss tab (a snow method its snow tab), a transform changed from kinematic wave to Clark takes the
 * kinematic wave tabs (collectors too) away, and Close closes the window.
 */
class ElementEditorFrameTest {

    @Test
    void subbasinLossAppliedFromTheEditorWindow(@TempDir Path dir) throws Exception {
        // An assumption rather than an assertion, so the test is skipped, not failed, when there
        // is no screen to open windows on.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls up to 100 times at 100 ms, about 10 s; a timeout is not reported here, only by the
        // steps that follow.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        // Kept so the shared program setting can be put back for later tests running in the same
        // JVM.
        boolean preferred = settings.isEditorDialogPreferred();
        try {
            // Set before the menu click, because the test then looks for an ElementEditorFrame
            // window.
            settings.setEditorDialogPreferred(true);
            Project project = Hms.hmsEngine().createProject("Window", dir.toString(), "");
            Basin basin = project.createNewBasin("Middle", "", false).acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            sub.setLossRateMethod(LossMethodType.SCS_LOSS);
            sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
            MainWindowFlowTest.waitForRows("Middle", "Sub-1");
            // The basin row is selected first; select expands every row it passes, so Sub-1's row
            // appears below Middle and can be reached by the second call.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Middle"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Sub-1"));
            // item matches on the localized text and returns null when nothing matches, so a
            // missing entry fails on the enabled check below.
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            // invokeLater lets the test thread go on polling for the window while the event thread
            // handles the click.
            SwingUtilities.invokeLater(areaEditor::doClick);
            ElementEditorFrame editor = null;
            for (int i = 0; i < 50 && editor == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    // The whole window list is scanned on each pass, so the last showing editor
                    // frame found is the one kept.
                    if (w instanceof ElementEditorFrame frame && w.isShowing()) {
                        editor = frame;
                    }
                }
            }
            assertNotNull(editor);
            // An effectively final copy, so the event-thread lambdas below can use it.
            ElementEditorFrame shown = editor;
            assertEquals("Sub-1", shown.getElementName());
            SwingUtilities.invokeAndWait(() -> {
                ParameterPanel loss = find(shown.getContentPane(), ScsLossPanel.class);
                ((JTextField) loss.getField(LossParameters.CURVE_NUMBER)).setText("78");
                button(shown, Messages.getString("CompEditor_Apply")).doClick();
            });
            // There is no wait here: Apply's write to the subbasin must be finished by the time
            // doClick returns on the event thread.
            assertEquals(78.0, sub.getLossComponent().getValue(LossParameters.CURVE_NUMBER, 0.0), 1e-9);
            // a loss method chosen in the subbasin tab and applied replaces the loss tab
            SwingUtilities.invokeAndWait(() -> {
                // All three method combos are changed before a single Apply, so one rebuild must
                // bring in every new tab.
                ParameterPanel main = find(shown.getContentPane(), SubbasinPanel.class);
                ((JComboBox<?>) main.getField(Messages.getString("ElementSubbasin_LossMethod_L"))).setSelectedItem(LossMethodType.INITIAL_CONSTANT);
                ((JComboBox<?>) main.getField(Messages.getString("ElementSubbasin_TransformMethod_L"))).setSelectedItem(TransformMethod.CLARK);
                ((JComboBox<?>) main.getField(Messages.getString("ElementSubbasin_SnowMethod_L"))).setSelectedItem(SnowMethod.TEMPERATURE_INDEX);
                button(shown, Messages.getString("CompEditor_Apply")).doClick();
            });
            // The tabs may be replaced after Apply returns, so this polls up to 5 s for both new
            // panels before asserting.
            for (int i = 0; i < 50 && (find(shown.getContentPane(), InitialConstantPanel.class) == null
                    || find(shown.getContentPane(), ClarkTransformPanel.class) == null); i++) {
                Thread.sleep(100);
            }
            assertNotNull(find(shown.getContentPane(), InitialConstantPanel.class));
            assertNull(find(shown.getContentPane(), ScsLossPanel.class));
            // the kinematic wave collector tabs go with their transform
            assertNotNull(find(shown.getContentPane(), ClarkTransformPanel.class));
            assertNull(find(shown.getContentPane(), KinematicCollectorPanel.class));
            // the snow method chosen brings its snow tab
            for (int i = 0; i < 50 && find(shown.getContentPane(), SnowModelComponent.class) == null; i++) {
                Thread.sleep(100);
            }
            assertNotNull(find(shown.getContentPane(), SnowModelComponent.class));
            SwingUtilities.invokeAndWait(() -> button(shown, Messages.getString("CompEditor_Close")).doClick());
            // A window that is not displayable after Close has been disposed, not just hidden.
            assertFalse(shown.isDisplayable());
        } finally {
            settings.setEditorDialogPreferred(preferred);
            // Disposes any editor window a failed step left open, then the main frame, all on the
            // event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ElementEditorFrame) {
                        w.dispose();
                    }
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * Depth-first in component order, returning the first match or null. Every Swing component is
     * a Container, so the search also descends into buttons and fields.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton b && text.equals(b.getText())) {
                return b;
            }
            if (k instanceof Container inner) {
                AbstractButton found = button(inner, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Recurses through getSubElements across menus, popups and items. A JMenu is itself a
     * JMenuItem, so a menu whose title matches is returned before its children are searched.
     */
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

    /**
     * Returns true at the first row whose last path component prints as the text. Rows are
     * expanded before they are compared, so children of earlier rows join the row count while the
     * loop is running. A tree with no match does not stop the search of later components.
     */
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
