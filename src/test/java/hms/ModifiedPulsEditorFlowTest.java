/*
 * Starts the application, builds a project with a storage-outflow paired table and a basin where a
 * constant-flow source feeds a reservoir, then drives the element editor's reservoir tab to pick
 * Modified Puls routing, that table and an initial storage. It checks that the choice reaches the
 * route on save and survives a basin write and reopen. It then computes an hourly one-day run and
 * checks that the outflow falls steadily and that storage keeps continuity. The static helpers
 * open the editor, build and compute the run, and find a field by its label caption.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.combo.DataListCombo;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.gui.editor.BasinElementEditor;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A Modified Puls reservoir set up in the element editor (basin selected, Parameters > Area
 * Editor): the storage-outflow table and initial storage chosen in the reservoir tab are the
 * route's after Apply and kept in the basin file; in the run a source's constant 30 m3/s enters
 * the full pool, whose outflow falls through the table towards the inflow while the storage keeps
 * continuity.
 */
class ModifiedPulsEditorFlowTest {

    @Test
    void storageOutflowTableChosenInTheReservoirTabRoutesThePool(@TempDir Path dir) throws Exception {
        // The test is skipped rather than failed when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        // A one-element array lets the editor be set inside the try and still be reached by the
        // finally block if an assertion fails early.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Project project = Hms.hmsEngine().createProject("Puls", dir.toString(), "");
            TableData table = ModelRegistry.getPairedDataManager().createTable("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE);
            // Storage is in thousands of m3, so the chosen initial storage of 2000 maps to an
            // outflow of 50 m3/s, above the 30 m3/s inflow, and the pool must drain.
            table.setValues(new HecDoubleArray(new double[] {0, 1000, 2000, 4000}), new HecDoubleArray(new double[] {0, 20, 50, 150}));
            table.setUnits("THOU M3", "M3/S", false);
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            Reservoir[] made = new Reservoir[1];
            // the elements are added on the event thread, as the basin map adds them
            SwingUtilities.invokeAndWait(() -> {
                made[0] = (Reservoir) basin.createElement("Pond", ElementType.RESERVOIR);
                Source source = (Source) basin.createElement("Spring", ElementType.SOURCE);
                source.setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
                source.setConstantFlow(30.0);
                // linkTo is expected to return 0, taken here as success.
                assertEquals(0, source.linkTo(made[0], true));
            });
            Reservoir pond = made[0];
            // The editor opens on the basin selected in the explorer, so the rows must be shown
            // before the selection is made.
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            editor[0] = openAreaEditor();
            // The method is set in its own event-thread task, so the label lookups below run only
            // after that selection's event handling has finished.
            SwingUtilities.invokeAndWait(() -> ((BasinOutflowComboBox) find(editor[0].getTabs(),
                    BasinOutflowComboBox.class, 0)).setSelectedItem(BasinOutflowType.MODIFIED_PULS.getDisplayName()));
            SwingUtilities.invokeAndWait(() -> {
                ((SearchableComboBox<?>) after(editor[0].getTabs(), "ElementReservoir_Store_L"))
                        .setSelectedItem(StorageTableKind.STORAGE_OUTFLOW.getLabel());
                ((SearchableComboBox<?>) after(editor[0].getTabs(), "ElementReservoir_Init_L"))
                        .setSelectedItem(StorageVariable.STORAGE.getLabel());
            });
            SwingUtilities.invokeAndWait(() -> {
                ((DataListCombo) after(editor[0].getTabs(), "ElementReservoir_SO_L")).setSelectedItem("Pond SO");
                ((TextField) after(editor[0].getTabs(), "ElementReservoir_InitS_Val_L")).setText("2000");
                // save applies the edited fields to the reservoir's route, which the next
                // assertion reads back.
                editor[0].save();
            });
            assertEquals("Pond SO", ((ModifiedPulsRoute) pond.getRouteElement()).getStorageOutflowTable());

            Path file = dir.resolve("Copy.basin");
            assertEquals(0, basin.write(file.toString()));
            // Reopening from the written copy shows that the table name is persisted, not just
            // held in memory.
            Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
            assertEquals("Pond SO", ((ModifiedPulsRoute) ((Reservoir) reopened.getElement("Pond"))
                    .getRouteElement()).getStorageOutflowTable());

            computeRun(project);
            TimeSeriesRecord outflow = pond.getOutflowRecord();
            TimeSeriesRecord storage = pond.findComputationAncestor().findData(SeriesTag.of(SeriesKind.STORAGE));
            // Index 0 is the start of the run and must hold the initial storage entered in the
            // tab.
            assertEquals(2000.0, storage.getValue(0), 1e-6);
            double volume = 0.0;
            for (int i = 1; i <= 24; i++) {
                // Starting at 50 m3/s against 30 m3/s inflow, the storage drops, so each hour's
                // outflow must be lower than the last yet stay above the inflow.
                assertTrue(outflow.getValue(i) < outflow.getValue(i - 1) && outflow.getValue(i) > 30.0, "period " + i);
                // This is a trapezoidal balance: inflow minus the mean outflow of the hour, times
                // 3600 s, divided by 1000 for thousands of m3. For outflows of 50 and 48 it gives
                // (30 − 49) × 3.6 = −68.4.
                volume += (30.0 - (outflow.getValue(i - 1) + outflow.getValue(i)) / 2.0) * 3600.0 / 1000.0;
            }
            // The 24 hourly intervals end at index 24, where the storage must equal the initial
            // storage plus the summed change.
            assertEquals(storage.getValue(0) + volume, storage.getValue(24), 1e-3);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                // The editor window is disposed only if the editor was opened and is still
                // attached to a window.
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /** Selects the basin Upper in the explorer and opens Parameters > Area Editor on it. */
    static BasinElementEditor openAreaEditor() throws Exception {
        BasinElementEditor[] editor = new BasinElementEditor[1];
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
        // The menu item is enabled only once the basin selection has taken effect, so the click
        // waits for it.
        waitFor(areaEditor::isEnabled);
        // The click is posted with invokeLater so the test thread is not held while it is handled;
        // the editor is then polled for.
        SwingUtilities.invokeLater(areaEditor::doClick);
        waitFor(() -> {
            // Every showing window is scanned, and the last one holding an editor is kept.
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                    editor[0] = e;
                }
            }
            return editor[0] != null;
        });
        assertNotNull(editor[0]);
        return editor[0];
    }

    /** Computes a run of the basin Upper over a day of hourly steps. */
    static void computeRun(Project project) {
        // The met model is named Met to match the name dayRun gives the run.
        project.addMetProxy(new MetProxy(new MetModel("Met")));
        assertEquals(0, dayRun(project).compute());
    }

    /** Run 1 of the basin Upper, the met model Met and the control Jan of a day of hourly steps. */
    static Run dayRun(Project project) {
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("02Jan2020", "0000"));
        // A 60-minute interval over a one-day window gives the 24 steps plus a start value,
        // indices 0 to 24, that the test reads.
        control.setTimeInterval(60);
        // The control is saved before the run refers to it by name.
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        return run;
    }

    /** The component laid out after the label with the text (the field of its row). */
    static Component after(Container c, String label) {
        // The search is depth-first over child components and returns null when no caption
        // matches.
        Component[] row = c.getComponents();
        for (int i = 0; i < row.length; i++) {
            // A LabeledField's field is its next sibling, so a caption on the last component of a
            // container yields nothing.
            if (row[i] instanceof LabeledField l && label.equals(l.getCaption()) && i + 1 < row.length) {
                return row[i + 1];
            }
            // When the caption is not found among direct children, nested containers are searched,
            // and the first match in layout order is returned.
            if (row[i] instanceof Container inner && after(inner, label) instanceof Component found) {
                return found;
            }
        }
        return null;
    }
}
