/*
 * Starts the application, creates a basin Upper with junctions J1 and J2, and selects the basin in
 * the main window's tree. It then opens Rename Basin Elements through the dialog manager, and
 * DialogAnswers answers the two panes that follow. The first pane gets J2 typed as J1's new name,
 * and the second pane's message is recorded. The test then checks the reported refusal, that J1
 * still exists and that the basin still has two elements. The main frame is disposed in a finally
 * block.
 */
package hms.gui;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.MainWindowFlowTest;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The basin popup's Rename Basin Elements renames through 003's NameResolver: a new name that
 * another element has is refused, the element keeps its name and the refusal is reported.
 */
class RenameElementsResolverTest {

    @Test
    void nameOfAnotherElementIsRefusedAndReported(@TempDir Path dir) throws Exception {
        // Skipped, not failed, when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Waits up to 100 tries of 100 ms for the main frame to show.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Renames", dir.toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("J1", ElementType.JUNCTION);
            basin.createElement("J2", ElementType.JUNCTION);
            // Waits until the tree lists the basin and both junctions, then selects the basin's
            // row on the event thread.
            MainWindowFlowTest.waitForRows("Upper", "J1", "J2");
            SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "Upper")));

            String[] report = new String[1];
            // In the first pane, column 0 holds the current names and column 1 the new ones, so
            // only J1's row gets J2. The second consumer answers the next pane by storing its
            // message text.
            DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane -> {
                JTable names = find(pane, JTable.class);
                for (int r = 0; r < names.getRowCount(); r++) {
                    if ("J1".equals(names.getValueAt(r, 0))) {
                        names.setValueAt("J2", r, 1);
                    }
                }
            }, (Consumer<JOptionPane>) pane -> report[0] = String.valueOf(pane.getMessage()));
            // Posted with invokeLater, so the test thread reaches answers.finish while the dialog
            // is showing.
            SwingUtilities.invokeLater(() -> Hms.hmsDialogManager().showBasinElements());
            assertTrue(answers.finish());
            // The refusal names the old and the wanted name as "J1: J2".
            assertEquals("J1: J2", report[0]);
            assertNotNull(basin.getElement("J1"));
            // Still two elements: none was added by the refused rename and none was lost.
            assertEquals(2, basin.getElementNames().size());
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * Walks the components depth-first and expands each tree row as it scans. Rows beneath an
     * expanded node then appear and are scanned too, as the row count grows. It selects the first
     * row whose last path component prints as the text and returns true; otherwise it returns
     * false.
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
