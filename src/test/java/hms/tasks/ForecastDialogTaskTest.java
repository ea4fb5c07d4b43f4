/*
 * Starts the full application and drives the create-forecast action through its windows, so each
 * test is skipped without a display. In the first test the action runs on the event thread while a
 * daemon thread polls the open windows. It types the name into the prompt and clicks its first
 * button, and it keeps the forecast settings dialog once it shows. The test then drives that
 * dialog's combo boxes, buttons and text fields, picked by their order in the component tree that
 * collect returns. The second test checks that a paired data table sharing the new forecast's name
 * keeps its values. Each test disposes its windows in a finally block.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.MainWindowFlowTest;
import hms.gui.DialogAnswers;
import hms.gui.ForecastDialog;
import hms.gui.actions.CreateForecastAlternativeAction;
import hms.model.Project;
import hms.model.forecast.Forecast;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Create Compute > Forecast Alternative as a user does it: the name given puts a new
 * forecast of that name in the project in place of the old one (ForecastDialogTask) with its
 * settings dialog open, Run off while it cannot compute; OK refuses a forecast with no time
 * window; the basin and met model and the start, forecast time and end typed there and OK go to
 * the new forecast.
 */
class ForecastDialogTaskTest {

    @Test
    void createForecastOpensItsSettingsDialog(@TempDir Path dir) throws Exception {
        // Hms.main opens real windows, so a headless run skips the test instead of failing.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        // Waits up to about 10 s (100 × 100 ms) for the main frame; the loop goes on either way,
        // and later steps fail if the frame never showed.
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        // A one-element array lets the helper thread's lambda hand the dialog it finds back to the
        // test; the finally block also reads it to dispose the dialog.
        ForecastDialog[] dialog = new ForecastDialog[1];
        try {
            Project project = Hms.hmsEngine().createProject("Forecasts", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            project.createNewMet("Storm", "", false);
            // The old forecast gets a description so the replacement can be told apart from it by
            // identity and by its empty description.
            Forecast old = project.getForecastManager().createForecast("Tomorrow");
            old.setDescription("old");

            // Polls every 100 ms, up to 100 times, until a ForecastDialog has been seen, answering
            // other dialogs in the meantime while the test thread waits in invokeAndWait below.
            Thread answer = new Thread(() -> {
                for (int i = 0; i < 100 && dialog[0] == null; i++) {
                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeAndWait(() -> {
                            for (Window w : Window.getWindows()) {
                                // This branch is tested before the general JDialog one, so the
                                // settings dialog is only kept, never filled in or clicked.
                                if (w instanceof ForecastDialog d && d.isShowing()) {
                                    dialog[0] = d;
                                } else if (w instanceof JDialog d && d.isShowing()) {
                                    // Any other showing dialog is taken as the name prompt: its
                                    // first text field gets "Tomorrow" and its first button is
                                    // clicked.
                                    List<Component> fields = collect(d, new ArrayList<>());
                                    fields.stream().filter(JTextField.class::isInstance).findFirst()
                                            .ifPresent(f -> ((JTextField) f).setText("Tomorrow"));
                                    fields.stream().filter(JButton.class::isInstance).findFirst()
                                            .ifPresent(b -> ((JButton) b).doClick());
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An interrupt or a failed invokeAndWait ends the helper, and
                        // assertNotNull below then reports that no dialog was found.
                        return;
                    }
                }
            });
            // As a daemon, a helper that is still polling cannot keep the JVM running.
            answer.setDaemon(true);
            answer.start();
            // Runs the action on the event thread as a menu click would, with no event object.
            SwingUtilities.invokeAndWait(() -> new CreateForecastAlternativeAction().actionPerformed(null));
            // Waits at most 15 s for the helper; the assertion after it fails if the settings
            // dialog never appeared.
            answer.join(15000);
            assertNotNull(dialog[0]);
            // Waits up to 5 s (50 × 100 ms) while the name still gives the old forecast.
            for (int i = 0; i < 50 && project.getForecastManager().getForecast("Tomorrow") == old; i++) {
                Thread.sleep(100);
            }
            // the dialog's task puts the new forecast in once the old one is gone
            MainWindowFlowTest.waitLong(() -> project.getForecastManager().getForecast("Tomorrow") != null
                    && project.getForecastManager().getForecast("Tomorrow") != old);
            Forecast forecast = project.getForecastManager().getForecast("Tomorrow");
            assertNotSame(old, forecast);
            // An empty description shows that the new forecast did not take over the old one's
            // description.
            assertEquals("", forecast.getDescription());

            // Indexes below follow the dialog's tree order: combos 0 and 1 are the basin and met
            // choices, button 0 is OK and button 1 is Run.
            List<Component> parts = collect(dialog[0].getContentPane(), new ArrayList<>());
            List<JComboBox<?>> combos = new ArrayList<>();
            parts.stream().filter(JComboBox.class::isInstance).forEach(c -> combos.add((JComboBox<?>) c));
            List<JButton> buttons = parts.stream().filter(JButton.class::isInstance).map(JButton.class::cast).toList();
            // An empty invokeAndWait lets the events already queued on the event thread run before
            // Run's enabled state is read.
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(buttons.get(1).isEnabled(), "Run is off while the forecast has no basin or met model");
            // subList(1, 7) skips the first text field and takes six: start date and time,
            // forecast date and time, end date and time, in that order.
            List<JTextField> times = parts.stream().filter(JTextField.class::isInstance).map(JTextField.class::cast).toList()
                    .subList(1, 7);
            SwingUtilities.invokeAndWait(() -> {
                combos.get(0).setSelectedItem("Upper");
                combos.get(1).setSelectedItem("Storm");
            });
            // no window yet: OK says so and keeps the dialog
            DialogAnswers refused = DialogAnswers.start("ok");
            // invokeLater leaves the test thread free to wait in refused.finish() while the
            // message raised by the click is answered with "ok".
            SwingUtilities.invokeLater(() -> buttons.get(0).doClick());
            Assertions.assertTrue(refused.finish());
            // The basin picked in the combo box is not stored, because the refused OK writes
            // nothing to the forecast.
            assertEquals("", forecast.getBasinName());
            SwingUtilities.invokeAndWait(() -> {
                // The forecast time of 01Jan2020 1200 lies between the start at midnight and the
                // end at the next midnight.
                String[] window = {"01Jan2020", "0000", "01Jan2020", "1200", "02Jan2020", "0000"};
                for (int i = 0; i < window.length; i++) {
                    times.get(i).setText(window[i]);
                }
                buttons.get(0).doClick();
            });
            // invokeAndWait returned only after the click, so the accepted values can be read here
            // on the test thread.
            assertEquals("Upper", forecast.getBasinName());
            assertEquals("Storm", forecast.getMetName());
            assertEquals("01 January 2020, 12:00", forecast.getForecastTime().dateAndTime(4));
            assertEquals("02 January 2020, 00:00", forecast.getEndTime().dateAndTime(4));
        } finally {
            // Disposes the dialog and the main frame on the event thread even when an assertion
            // failed.
            SwingUtilities.invokeAndWait(() -> {
                if (dialog[0] != null) {
                    dialog[0].dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * A forecast created under the name of a paired data table leaves the table alone: its
     * storage-outflow pair 0-10 to 0-5 still gives 5 at 10.
     */
    @Test
    void createdForecastKeepsThePairedDataOfItsName(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        try {
            Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
            // The table takes the name "Spring", which the forecast created below will also get.
            hms.model.data.TableData table = hms.model.data.ModelRegistry.getPairedDataManager().createTable("Spring",
                    hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
            // Two storage-outflow pairs: (0, 0) and (10, 5).
            table.setValues(new hec.heclib.util.HecDoubleArray(new double[] {0, 10}), new hec.heclib.util.HecDoubleArray(new double[] {0, 5}));
            // Started before the action so the name prompt is answered with "Spring" while
            // invokeAndWait holds the test thread.
            DialogAnswers answers = DialogAnswers.start("Spring");
            SwingUtilities.invokeAndWait(() -> new CreateForecastAlternativeAction().actionPerformed(null));
            Assertions.assertTrue(answers.finish());
            // The forecast appears after the action returns, so the test waits for it.
            MainWindowFlowTest.waitLong(() -> project.getForecastManager().getForecast("Spring") != null);
            hms.model.data.PairedData kept = hms.model.data.ModelRegistry.getPairedDataManager().getData("Spring",
                    hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE);
            hec.heclib.util.HecDoubleArray y = new hec.heclib.util.HecDoubleArray();
            ((hms.model.data.TableData) kept).getValues(new hec.heclib.util.HecDoubleArray(), y);
            // 5 is the outflow paired with storage 10, so creating the forecast left the table's
            // values as they were.
            assertEquals(5, y.value(1), 1e-9);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // Every window is disposed, since the test holds no handle to the prompt or to the
                // dialogs it opened.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    /**
     * Depth first, with each parent added before its children in getComponents order. JComboBoxes
     * are added but not searched inside, so their inner parts do not shift the button and text
     * field indexes the tests use.
     */
    private static List<Component> collect(Container parent, List<Component> found) {
        for (Component c : parent.getComponents()) {
            found.add(c);
            if (c instanceof Container inner && !(c instanceof JComboBox<?>)) {
                collect(inner, found);
            }
        }
        return found;
    }
}
