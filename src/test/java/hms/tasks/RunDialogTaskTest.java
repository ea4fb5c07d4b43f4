/*
 * Starts the whole program with Hms.main and waits for its frame. It then builds a project with a
 * basin, two met models, a control and a run set only to the basin and the first met model.
 * RunDialogTask.execute opens the dialog, which the test finds among the open windows on the event
 * thread. It collects the dialog's combo boxes and buttons in depth-first layout order and drives
 * them by position. The test is skipped where there is no display, and finally disposes the dialog
 * and the main frame on the event thread.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.gui.RunDialog;
import hms.model.Project;
import hms.model.element.Run;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A run's settings dialog as RunDialogTask opens it in the program: a run without a control
 * specification opens with Run turned off; choosing the control and the second met model and
 * pressing OK gives the run those settings.
 */
class RunDialogTaskTest {

    @Test
    void runDialogChangesTheRunsSettings(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Polls every 100 ms up to 100 times, about ten seconds, without asserting that the frame
        // ever showed.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // A one-element array lets the lambda below store the dialog it finds.
        RunDialog[] dialog = new RunDialog[1];
        try {
            Project project = Hms.hmsEngine().createProject("Runs", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            project.createNewMet("Met 1", "", false);
            project.createNewMet("Met 2", "", false);
            project.createNewControl("Jan", "", false);
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met 1");

            assertEquals(0, new RunDialogTask("Run 1", null).execute());
            // An empty task returns only after the events queued ahead of it have run, so a dialog
            // shown through the event queue is up before the search.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> {
                // If several RunDialogs are showing, the last one in the window list is kept.
                for (Window w : Window.getWindows()) {
                    if (w instanceof RunDialog d && d.isShowing()) {
                        dialog[0] = d;
                    }
                }
            });
            assertNotNull(dialog[0]);
            List<JComboBox<?>> combos = new ArrayList<>();
            List<JButton> buttons = new ArrayList<>();
            // Indices below follow layout order: combos 1 and 2 take the met and control names,
            // button 0 applies and closes, and button 1 is Run.
            collect(dialog[0].getContentPane(), combos, buttons);
            assertFalse(buttons.get(1).isEnabled(), "Run is off while the run has no control");
            // The Swing components are changed on the event thread; doClick there runs the OK
            // handler before invokeAndWait returns.
            SwingUtilities.invokeAndWait(() -> {
                combos.get(1).setSelectedItem("Met 2");
                combos.get(2).setSelectedItem("Jan");
                buttons.get(0).doClick();
            });
            assertEquals("Met 2", run.getMetName());
            assertEquals("Jan", run.getControlName());
            assertTrue(run.isReady());
            assertFalse(dialog[0].isShowing());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (dialog[0] != null) {
                    dialog[0].dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * Walks the tree depth-first and stops at each combo box or button, so a button inside a combo
     * box is never collected.
     */
    private static void collect(Container parent, List<JComboBox<?>> combos, List<JButton> buttons) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JComboBox<?> combo) {
                combos.add(combo);
            } else if (c instanceof JButton button) {
                buttons.add(button);
            } else if (c instanceof Container inner) {
                collect(inner, combos, buttons);
            }
        }
    }
}
