/*
 * Runs menu entries and actions of the main window against a new project holding basin B, each
 * through the real Swing components. Shared helpers start the window, import basin B and select it
 * in the explorer tree. Other helpers find menu items by walking the menu bar for their text.
 * click waits for an entry to become enabled and presses it, while run calls the entry's action
 * directly. A DialogAnswers thread, started before the action, answers the modal dialogs it
 * raises, and the helpers wait for the window's tasks before the test reads the model. Each test
 * disposes the main frame in its finally block.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.gui.action.ExportAccumAction;
import hms.gui.actions.ForecastZonesAction;
import hms.model.NumericMethodParameter;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parameters > Export and Import give a subbasin back the parameters the exported file holds;
 * GIS > Insert Break Points adds the break point typed and GIS > Reconnect Elements gives an
 * element the downstream picked; File > Import > 2-D area opens the HDF import wizard; the
 * gridded precipitation's Export Accumulated writes each subbasin's precipitation summed over the
 * computed run; Compute > Forecast Zones groups the forecast basin's elements into zones that the
 * basin file keeps.
 */
class BasinEditsAndImportsTest {

    /**
     * S-1 uses Initial+Constant loss with initial loss 5 and constant rate 4, the values the
     * export must write and the import restore. J2 is left unconnected as the target for Reconnect
     * Elements.
     */
    private static final String BASIN = String.join("\n", "Basin: B", "End:", "", "Subbasin: S-1", "     Area: 1",
            "     Downstream: Outlet", "     LossRate: Initial+Constant", "     Initial Loss: 5", "     Constant Rate: 4",
            "     Percent Impervious Area: 0", "End:", "", "Junction: Outlet", "End:", "", "Junction: J2", "End:", "");

    @Test
    void parametersImportAndBasinEditsFromTheMenus(@TempDir Path dir) throws Exception {
        Project project = start(dir);
        try {
            BasinModel model = basin(project, dir);
            Basin basin = model.acquire();
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            // The key by which S-1's Initial Loss is overwritten and read back; its second
            // argument is null.
            NumericMethodParameter initialLoss = new NumericMethodParameter("Initial Loss", null);

            Path exported = dir.resolve("exported.basin");
            // The file answers the export's save chooser, and the export must contain the 5 from
            // the basin text.
            click(Messages.getString("PM_ExportParameters_L"), exported.toFile());
            assertTrue(Files.readString(exported).contains("Initial Loss: 5"));
            // Overwriting with 9 first means the 5 read after the import can only have come from
            // the file.
            sub.fillParameter(initialLoss, new HecDouble(9.0));
            click(Messages.getString("PM_ImportParameters_L"), exported.toFile());
            assertEquals(5.0, sub.getParameterInfo(initialLoss).value(), 1e-9);

            // GIS > Insert Break Points: the name and place typed (the entry's action as the entry
            // runs it: its enabling follows the map's edit tools)
            run(Messages.getString("GS_InsertBreakPoints_L"), (Consumer<JOptionPane>) pane -> {
                // Fields in form order: the name, then x, then y. The x of 500100 is what the
                // assertion reads back.
                List<JTextField> fields = all(pane, JTextField.class);
                fields.get(0).setText("BP1");
                fields.get(1).setText("500100");
                fields.get(2).setText("4000200");
            });
            assertEquals(500100.0, basin.getBreakPoints().getElement("BP1").getX(), 1e-9);

            // GIS > Reconnect Elements: the subbasin now drains to J2
            run(Messages.getString("GS_ReconnectElements_L"), "S-1", "J2");
            assertEquals("J2", sub.getDownstreamBasinElement().getName());
            // Pairs with the acquire above.
            model.release();

            // File > Import > 2-D area opens the HDF import wizard of the project
            SwingUtilities.invokeLater(item("ImportHdfWizNameTitle")::doClick);
            HdfImportDialog wizard = null;
            // Polls up to 50 times at 100 ms, about 5 seconds, for a showing HdfImportDialog among
            // all windows.
            for (int i = 0; i < 50 && wizard == null; i++) {
                Thread.sleep(100);
                for (Window w : Window.getWindows()) {
                    if (w instanceof HdfImportDialog d && d.isShowing()) {
                        wizard = d;
                    }
                }
            }
            assertNotNull(wizard);
            // Cancelled on the event thread, as Swing calls require.
            SwingUtilities.invokeAndWait(wizard::cancel);
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @Test
    void accumulatedPrecipitationAndForecastZones(@TempDir Path dir) throws Exception {
        Project project = start(dir);
        try {
            BasinModel model = basin(project, dir);
            Basin basin = model.acquire();
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            HecTime start = new HecTime("01Jan2020", "0000");
            HecTime end = new HecTime("01Jan2020", "0200");
            MetModel met = new MetModel("Met");
            MetDataset dataset = new MetDataset(met, sub);
            // A precipitation computation built on the dataset for S-1, then set as the dataset's
            // computation and added to the met model.
            PrecipComputation rain = new PrecipComputation(2, dataset);
            dataset.setComputation(rain);
            met.addRecord(dataset);
            // Two hours at 30 minutes give four steps, and indices 1 to 4 get 10 each, so the
            // total the export must write is 4 × 10 = 40.
            rain.getOutput().setTimeWindow(start, end, 30);
            for (int i = 1; i <= 4; i++) {
                rain.getOutput().setValue(i, 10.0);
            }
            project.addMetProxy(new MetProxy(met));
            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(start);
            control.setEndTime(end);
            control.setTimeInterval(30);
            // Saved only after its times and interval are set, so the run picks up the full
            // window.
            project.saveControl();
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("B");
            run.setMetName("Met");
            run.setControlName("Jan");
            // The run has to compute without error before there is anything to export. Setting it
            // as the compute specification gives the export action, called with a null event, a
            // run to work on.
            assertEquals(0, run.compute());
            ModelRegistry.setComputeSpecification(run, null);

            // the gridded precipitation popup's Export Accumulated: 10 in each of the four steps
            Path csv = dir.resolve("accumulated.csv");
            // The CSV path answers the export's save chooser.
            DialogAnswers answers = DialogAnswers.start(csv.toFile());
            // invokeLater because the action shows a modal chooser, which only the answer thread
            // can close.
            SwingUtilities.invokeLater(() -> new ExportAccumAction().actionPerformed(null));
            assertTrue(answers.finish());
            // The file may appear after the chooser closes, so the test polls up to about 5
            // seconds.
            for (int i = 0; i < 50 && !Files.exists(csv); i++) {
                Thread.sleep(100);
            }
            // The line starts with the subbasin name and the total to four decimals, 40.0000; the
            // file's text doubles as the failure message.
            assertTrue(Files.readString(csv).startsWith("S-1,40.0000,"), Files.readString(csv));

            // Compute > Forecast Zones: S-1 goes into zone Upper of configuration Zones A
            Forecast forecast = project.getForecastManager().createForecast("Forecast 1");
            forecast.setBasinName("B");
            // Making the forecast the compute specification points the zones action at basin B.
            ModelRegistry.setComputeSpecification(forecast, null);
            // Two answers: first the configuration name typed into a pane, then a consumer. The
            // consumer writes Upper into column 3 of the row whose first column is S-1, before OK.
            answers = DialogAnswers.start("Zones A", (Consumer<JOptionPane>) pane -> {
                JTable table = all(pane, JTable.class).get(0);
                for (int r = 0; r < table.getRowCount(); r++) {
                    if ("S-1".equals(table.getValueAt(r, 0))) {
                        table.setValueAt("Upper", r, 3);
                    }
                }
            });
            SwingUtilities.invokeLater(() -> new ForecastZonesAction().actionPerformed(null));
            assertTrue(answers.finish());
            // Polls for both the configuration and its zone, asking again each time, since both
            // are null until the action's work arrives.
            for (int i = 0; i < 50 && (basin.getZoneConfiguration("Zones A") == null
                    || basin.getZoneConfiguration("Zones A").getZone("Upper") == null); i++) {
                Thread.sleep(100);
            }
            assertTrue(basin.getZoneConfiguration("Zones A").getZone("Upper").containsElement("S-1"));
            // the basin file keeps the zones
            Path saved = dir.resolve("saved.basin");
            // Writing to a separate file and opening it again makes the check read the zones from
            // disk rather than from the basin in memory.
            assertEquals(0, basin.write(saved.toString()));
            Basin reopened = Basin.open(saved.toString(), dir.toString(), null, false, false);
            assertTrue(reopened.getZoneConfiguration("Zones A").getZone("Upper").containsElement("S-1"));
            model.release();
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The main window on a new project. */
    static Project start(Path dir) throws Exception {
        // Launches the program and waits up to about 10 seconds for the frame to show before
        // creating the project in dir.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        return Hms.hmsEngine().createProject("Edits", dir.toString(), "");
    }

    /** Basin B (subbasin S-1 draining to Outlet, junction J2) imported and selected in the explorer. */
    static BasinModel basin(Project project, Path dir) throws Exception {
        Path file = dir.resolve("in.basin");
        Files.writeString(file, BASIN);
        BasinModel model = project.importBasin(file.toString(), "B");
        // Waits until the explorer lists B and S-1 before selecting; selecting B gives the menu
        // entries a basin to act on.
        MainWindowFlowTest.waitForRows("B", "S-1");
        // A failed assertTrue here is thrown on the event thread and comes back from invokeAndWait
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "B")));
        return model;
    }

    /** Clicks the menu entry once enabled and answers its dialogs. */
    private static void click(String text, Object... answers) throws Exception {
        JMenuItem item = null;
        // Looks the item up again on each pass, for up to about 5 seconds, since it may not exist
        // or be enabled yet.
        for (int i = 0; i < 50 && (item == null || !item.isEnabled()); i++) {
            Thread.sleep(100);
            item = item(text);
        }
        assertTrue(item != null && item.isEnabled(), text);
        DialogAnswers thread = DialogAnswers.start(answers);
        // doClick is queued rather than awaited because its modal dialogs would hold the event
        // thread until they are answered.
        SwingUtilities.invokeLater(item::doClick);
        assertTrue(thread.finish(), text);
        // the entry's work ends after its dialogs close
        MainWindowFlowTest.waitForTasks();
    }

    /** Runs the menu entry's action and answers its dialogs. */
    private static void run(String text, Object... answers) throws Exception {
        JMenuItem item = item(text);
        assertNotNull(item, text);
        DialogAnswers thread = DialogAnswers.start(answers);
        // Calls the action directly with a null event, so the item's enabled state plays no part.
        SwingUtilities.invokeLater(() -> item.getAction().actionPerformed(null));
        assertTrue(thread.finish(), text);
        // the entry's work ends after its dialogs close
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * Null when no entry shows that exact text.
     */
    static JMenuItem item(String text) {
        return item(Hms.hmsFrame().getJMenuBar(), text);
    }

    /**
     * Depth-first through menus and popups; the first item whose text matches is returned, however
     * deeply nested.
     */
    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem m && text.equals(m.getText())) {
                return m;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Expands each row as it goes, so children join the count the loop reads, and selects the
     * first row whose node prints as text. A tree with no such row is passed over without
     * searching inside it.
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

    /**
     * A matching component is not searched inside, so a component of the type nested within
     * another match is left out.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            } else if (k instanceof Container inner) {
                found.addAll(all(inner, type));
            }
        }
        return found;
    }
}
