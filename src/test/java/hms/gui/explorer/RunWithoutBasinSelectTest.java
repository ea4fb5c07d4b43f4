/*
 * Starts the whole application, creates a project holding a run that names no basin, waits for
 * that run to appear in the explorer's compute tree, then selects it on the event thread. It
 * checks that the model registry's current compute becomes that run and that the main window's
 * compute combo shows it. computeCombo finds that combo by walking the window's component tree.
 * The frame is disposed in every case.
 */
package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run that names no basin, selected in the explorer's compute tree, becomes the current compute:
 * the compute combo of the main window shows it (002's results toolbar follows it without a basin).
 */
class RunWithoutBasinSelectTest {

    @Test
    void runWithoutBasinBecomesCurrent(@TempDir Path dir) throws Exception {
        // Hms.main opens the main window, so the test is skipped rather than failed where no
        // display exists.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls up to 100 times at 100 ms, about 10 seconds, and never fails by itself; a window
        // that never shows makes later steps fail instead.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        Project project = Hms.hmsEngine().createProject("NoBasin", dir.toString(), "");
        Run run = project.getRunManager().createRun("Run 1");
        ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
        // Waits up to 5 seconds for the run's node; if it is still missing, findTopNode gives null
        // and getPath in the selection below throws NullPointerException.
        for (int i = 0; i < 50 && controller.getComputeTree().findTopNode("Run 1") == null; i++) {
            Thread.sleep(100);
        }
        try {
            // invokeAndWait returns only after the selection and its listeners have run on the
            // event thread, so the registry can be checked right after.
            SwingUtilities.invokeAndWait(() -> controller.getComputeTree().setSelectionPath(
                    new TreePath(controller.getComputeTree().findTopNode("Run 1").getPath())));
            assertEquals(run, ModelRegistry.getCurrentCompute());
            // An empty task queued behind whatever the selection posted to the event queue, so the
            // combo is read only after those updates.
            SwingUtilities.invokeAndWait(() -> {});
            assertEquals(Messages.getString("MainFrame_CurrentCompute_Run") + " Run 1",
                    computeCombo(Hms.hmsFrame().getContentPane()).getSelectedItem());
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The main window's compute combo: the one whose first item is the no-compute text. */
    private static JComboBox<?> computeCombo(Container c) {
        for (Component child : c.getComponents()) {
            // A combo whose first item is the no-compute text is the match; any other container is
            // searched recursively, and a plain leaf gives null.
            JComboBox<?> found = child instanceof JComboBox<?> combo && combo.getItemCount() > 0
                    && Messages.getString("MainFrame_CurrentCompute_None").equals(combo.getItemAt(0)) ? combo
                    : child instanceof Container inner ? computeCombo(inner) : null;
            if (found != null) {
                return found;
            }
        }
        // No match anywhere gives null, and the caller's getSelectedItem then throws
        // NullPointerException.
        return null;
    }
}
