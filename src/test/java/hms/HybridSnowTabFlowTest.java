/*
 * Checks through the running program that the Area Editor's snow tab is a GridHybridSnowPanel for
 * a subbasin with gridded hybrid snow, and that a melt factor typed there reaches the basin file.
 * The test starts the program, builds the basin in code, selects it in the explorer, opens the
 * editor from the menu and polls for it. It edits and saves on the event thread, then saves the
 * basin and reads the file back with Basin.open. The item and select helpers walk menus and
 * component trees depth first.
 */
package hms;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.editor.BasinElementEditor;
import hms.gui.snowcomponent.GridHybridSnowPanel;
import hms.gui.snowcomponent.SnowModelComponent;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.snow.GriddedSnowModel;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The snow tab of a subbasin with gridded hybrid snow, as a user opens it (the basin selected in
 * the explorer, Parameters > Area Editor): it is 003's GridHybridSnowPanel, and the melt factor
 * typed in it is in the basin file when the basin is read again.
 */
class HybridSnowTabFlowTest {

    @Test
    void hybridSnowTabEditsTheSubbasinsParameters(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls for the frame for up to 10 seconds, 100 tries of 100 ms.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Snowy", dir.toString(), "");
            BasinModel model = project.createNewBasin("Upper", "", false);
            Basin basin = model.acquire();
            SubbasinElement sub = (SubbasinElement) basin.createElement("Sub-1", ElementType.SUBBASIN);
            sub.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
            // Called with the met package's SnowMethod, a different type from the basin SnowMethod
            // imported above.
            sub.getGriddedSnow(hms.model.met.snow.SnowMethod.GRIDDED_HYBRID);
            MainWindowFlowTest.waitForRows("Upper", "Sub-1");
            // The basin is selected first; the Area Editor item is then polled until it is
            // enabled, for up to 5 seconds.
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = item(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_AreaEditor_L"));
            assertNotNull(areaEditor);
            for (int i = 0; i < 50 && !areaEditor.isEnabled(); i++) {
                Thread.sleep(100);
            }
            SwingUtilities.invokeLater(areaEditor::doClick);
            BasinElementEditor editor = null;
            // the editor showing the subbasin (an open editor takes the new selection on the event thread)
            for (int i = 0; i < 50 && (editor == null || find(editor.getTabs(), SnowModelComponent.class) == null); i++) {
                Thread.sleep(100);
                editor = null;
                for (Window w : Window.getWindows()) {
                    editor = editor != null || !w.isShowing() ? editor : find(w, BasinElementEditor.class);
                }
            }
            assertNotNull(editor);
            BasinElementEditor shown = editor;
            SwingUtilities.invokeAndWait(() -> {
                SnowModelComponent tab = find(shown.getTabs(), SnowModelComponent.class);
                assertNotNull(tab);
                GridHybridSnowPanel hybrid = assertInstanceOf(GridHybridSnowPanel.class, tab.getEditor());
                // rows of label, field and filler: the melt factor is the fourth
                ((JTextComponent) hybrid.getComponents()[10]).setText("0.45");
                shown.save();
            });
            model.save();
            Path file;
            try (var files = Files.walk(dir)) {
                file = files.filter(p -> p.getFileName().toString().equals("Upper.basin")).findFirst().orElseThrow();
            }
            SubbasinElement reread = (SubbasinElement) Basin.open(file.toString(), file.getParent().toString(), null,
                    false, false).getElement("Sub-1");
            // The typed melt factor is expected back as the gridded model's parameter B.
            assertEquals(0.45, ((GriddedSnowModel) reread.getGriddedSnow()).getParameterB().doubleValue(), 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Depth-first search of the menu tree for the first item with that text; a JMenu is also a
     * JMenuItem, so a menu title can match too.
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
     * Tries each JTree under c in depth-first order, expanding rows as it visits them; getRowCount
     * is read on each pass, so rows revealed by expanding are searched too. Other containers are
     * descended into, trees are not.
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
