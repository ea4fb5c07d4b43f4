/*
 * Tests the apply/reset/close dialog on a real display by typing into it with a java.awt.Robot.
 * SourceEditor moves the GridSourcePanel's components into a three-column form and puts the option
 * and button panels below it. onEdt runs each Swing read or write on the event dispatch thread,
 * and find walks the component tree for the path field and the Apply button. The test checks the
 * state before typing, after typing and after Apply, in that order. The dialog is disposed in the
 * finally block even when an assertion fails.
 */
package hms.gui.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.grid.source.GridSourcePanel;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.ValueField;
import hms.model.data.event.ChangeNotifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The apply/reset/close dialog shown on a display with the grid source rows in it: keys typed into
 * the DSS path field read back and mark the form modified, Apply writes the model and clears the
 * flag. Needs a display (Xvfb); skipped when the JVM runs headless.
 */
class GuiKitWindowTest {

    /** The first-commit dialog base with a kit form in the middle, as its subclasses build it. */
    static class SourceEditor extends ApplyResetCloseEditor {
        /**
         * Kept as a field so the test can read its modified flag and applyChanges can save it,
         * even though its child components now live in the form panel.
         */
        final GridSourcePanel source;
        final ComputeOptionPanel option;

        SourceEditor(ChangeNotifier model) {
            source = new GridSourcePanel(model);
            buildControlsInit();
            JPanel form = new JPanel(ComponentFactory.createLayout(ColumnCount.THREE));
            // getComponents returns an array, so re-adding each child to the form does not disturb
            // the loop while Swing takes the child out of source.
            for (Component c : source.getComponents()) {
                form.add(c);
            }
            option = createOptionPanel();
            JPanel south = new JPanel(new BorderLayout());
            south.add(option, BorderLayout.WEST);
            south.add(createButtonPanel(), BorderLayout.EAST);
            add(form, BorderLayout.CENTER);
            add(south, BorderLayout.SOUTH);
            // Sizes the dialog to the preferred sizes of the form and the south strip, so the
            // field has real bounds before the Robot types into it.
            pack();
        }

        @Override
        protected int applyChanges() {
            source.save();
            return 0;
        }
    }

    /**
     * Blocks until call has run on the event dispatch thread. Any Exception it throws is stored
     * and rethrown on the calling thread, so an assertion sees the real failure. A call that
     * returns nothing returns null.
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
     * Depth-first search that returns the first match in child order, or null. When text is
     * non-null the match is cast to AbstractButton, so a text filter works only for button types;
     * the path field is searched with text null.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container inner) {
                T found = find(inner, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void typedPathReadsBackAndApplyClearsTheFlag() throws Exception {
        // The Robot and a visible window need a display; on a headless JVM the test is skipped,
        // not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        // The model's starting path is the text the field shows and the prefix the typed keys are
        // appended to.
        ChangeNotifier model = new ChangeNotifier("grids.dss", "/A/B/PRECIP//1HOUR/");
        SourceEditor editor = onEdt(() -> {
            SourceEditor e = new SourceEditor(model);
            e.setVisible(true);
            return e;
        });
        try {
            ValueField path = find(editor.getContentPane(), ValueField.class, null);
            Robot robot = new Robot();
            // Waits 20 ms after each Robot event so the key presses are not lost.
            robot.setAutoDelay(20);
            robot.waitForIdle();
            onEdt(() -> {
                path.requestFocus();
                // With the caret at the end, the typed keys append to the loaded path instead of
                // replacing it.
                path.setCaretPosition(path.getText().length());
                return null;
            });
            robot.waitForIdle();
            // Checks focus before typing, because the Robot's keys go to whatever component owns
            // the focus.
            assertTrue(onEdt(path::isFocusOwner));
            assertFalse(onEdt(editor.source::isModified));

            // No Shift is pressed, so the keys give "obs/". Appended to "/A/B/PRECIP//1HOUR/" that
            // makes "/A/B/PRECIP//1HOUR/obs/".
            for (int key : new int[] {KeyEvent.VK_O, KeyEvent.VK_B, KeyEvent.VK_S, KeyEvent.VK_SLASH}) {
                robot.keyPress(key);
                robot.keyRelease(key);
            }
            // Lets the queued key events reach the field before its text is read.
            robot.waitForIdle();
            assertEquals("/A/B/PRECIP//1HOUR/obs/", onEdt(path::getText));
            assertTrue(onEdt(editor.source::isModified));
            assertTrue(onEdt(editor.option::isComputeEnabled));

            // The Apply button is found by its localized label, so the lookup follows the message
            // bundle.
            AbstractButton apply = find(editor.getContentPane(), AbstractButton.class,
                    Messages.getString("ForecastCalibEditor_ApplyButton"));
            onEdt(() -> {
                // doClick runs the button's action on the event dispatch thread. The test expects
                // that to reach applyChanges, write the model and clear the modified flag.
                apply.doClick();
                return null;
            });
            assertEquals("/A/B/PRECIP//1HOUR/obs/", model.getDssPath());
            assertFalse(onEdt(editor.source::isModified));
        } finally {
            onEdt(() -> {
                editor.dispose();
                return null;
            });
        }
    }
}
