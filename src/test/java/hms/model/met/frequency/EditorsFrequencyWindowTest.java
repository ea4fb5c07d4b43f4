/*
 * Drives the frequency editor as a user would: the met model and its storm are built off the event
 * thread, then the panel is shown in a frame, the depth table is found in it, and a Robot types
 * into one cell. Every Swing read or write in the test body goes through onEdt. The panel and
 * frame are disposed in the finally block, so a failed assertion does not leave a window open.
 */
package hms.model.met.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ObjectType;
import hms.gui.components.table.RatioTable;
import hms.gui.editors.FrequencyPanel;
import hms.model.met.MetModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The frequency storm editor of a met model, shown on a display: a depth typed into the one-day
 * row of its depth table marks the editor modified, and apply writes it into the storm's depth for
 * 1440 minutes. Needs a display (Xvfb); skipped when the JVM runs headless.
 */
class EditorsFrequencyWindowTest {

    /**
     * Runs the callable on the event dispatch thread with invokeAndWait and returns its result.
     * Any Exception thrown inside is caught and rethrown on the calling thread, so the test fails
     * with that exception rather than one wrapped by invokeAndWait.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Depth-first search in component order that returns the first RatioTable found, or null when
     * the tree holds none.
     */
    private static RatioTable findTable(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof RatioTable table) {
                return table;
            }
            if (c instanceof Container inner) {
                RatioTable found = findTable(inner);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void typedDepthIsAppliedToTheStorm() throws Exception {
        // Robot throws AWTException whenever the environment is headless, so the test is skipped
        // instead of erroring.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        MetModel met = new MetModel("Storm 100yr");
        FrequencyHypotheticalMethod storm = new FrequencyHypotheticalMethod(met);
        met.setPrecipitation(PrecipMethod.FREQ_HYPOTHETICAL, storm);

        // Held in a reference because lambdas cannot assign a local, and the finally block needs
        // the panel to dispose it.
        AtomicReference<FrequencyPanel> panel = new AtomicReference<>();
        JFrame frame = onEdt(() -> {
            panel.set(new FrequencyPanel(met));
            JFrame f = new JFrame();
            f.getContentPane().add(panel.get());
            f.pack();
            f.setVisible(true);
            return f;
        });
        try {
            RatioTable table = findTable(frame.getContentPane());
            Robot robot = new Robot();
            robot.setAutoDelay(20);
            // Flushes pending events so the frame is up before any cell is edited.
            robot.waitForIdle();
            int oneDay = 9;
            // Pins row 9 to 1440 minutes, so a change in the duration table fails here rather than
            // at the final depth check.
            assertEquals(1440, FrequencyHypotheticalMethod.DURATIONS_MINUTES[oneDay]);
            assertTrue(onEdt(() -> table.getModel().isCellEditable(oneDay, 1)));
            // Baseline for the later check: only the typed keys may set the modified flag.
            assertFalse(onEdt(() -> panel.get().isModified(ObjectType.MET)));
            onEdt(() -> {
                table.editCellAt(oneDay, 1);
                // Focus moves to the cell editor so the Robot's keystrokes land in the cell.
                table.getEditorComponent().requestFocus();
                return null;
            });
            robot.waitForIdle();
            // Types "2", "." and "5", then Enter last to stop editing, so the value reaches the
            // table model that the next assertion reads.
            for (int key : new int[] {KeyEvent.VK_2, KeyEvent.VK_PERIOD, KeyEvent.VK_5, KeyEvent.VK_ENTER}) {
                robot.keyPress(key);
                robot.keyRelease(key);
            }
            robot.waitForIdle();
            assertEquals("2.5", onEdt(() -> String.valueOf(table.getModel().getValueAt(oneDay, 1))));
            assertTrue(onEdt(() -> panel.get().isModified(ObjectType.MET)));

            assertTrue(onEdt(() -> panel.get().apply()));
            assertEquals(2.5, storm.getDepthArray().element(oneDay).value(), 1e-9);
        } finally {
            onEdt(() -> {
                panel.get().dispose();
                frame.dispose();
                return null;
            });
        }
    }
}
