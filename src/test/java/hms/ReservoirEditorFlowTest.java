/*
 * Drives the reservoir tab of the area editor through three scenarios built on one setup: ponds
 * starts the application and makes a basin with one reservoir, the editor is opened, and the tab's
 * rows are checked on the event thread. field pairs a row's label with the component laid out
 * right after it, tab picks the reservoir tab out of the editor, and enabled wraps both in one
 * event-thread call, so a polling loop on the test thread can read a row's state. Each scenario
 * disposes the editor window and main frame in its finally block.
 */
package hms;

import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static hms.ModifiedPulsEditorFlowTest.after;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.combo.BasinOutflowComboBox;
import hms.gui.editor.BasinElementEditor;
import hms.gui.editor.ReservoirEditor;
import hms.gui.widgets.LabeledField;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.OutflowType;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reservoir tab of the element editor, opened from the main window, is 002's ReservoirEditor:
 * when the route method changes, the rows it uses are enabled and the others disabled.
 */
class ReservoirEditorFlowTest {

    /** The field of the row whose label shows the key's text; null when the tab has no such row. */
    static Component field(ReservoirEditor editor, String key) {
        // Only the tab's direct children are scanned; a row nested in an inner panel is not found
        // here.
        Component[] all = editor.getComponents();
        // The loop stops one short of the end so each label checked has a following component; a
        // label in the last slot never matches.
        for (int i = 0; i + 1 < all.length; i++) {
            // The caption is compared with the message text of the key, so the lookup follows the
            // message bundle rather than the raw key; the first matching row wins.
            if (all[i] instanceof LabeledField l && l.getCaption().equals(Messages.get(key))) {
                return all[i + 1];
            }
        }
        return null;
    }

    static ReservoirEditor tab(BasinElementEditor editor) {
        // Takes the first ReservoirEditor among the tabs; with none the cast passes null through,
        // which enabled reads as not enabled.
        return (ReservoirEditor) find(editor.getTabs(), ReservoirEditor.class, 0);
    }

    static boolean enabled(ReservoirEditor editor, String key) {
        // The array carries the result out of the lambda run on the event thread.
        boolean[] result = new boolean[1];
        try {
            // A missing tab or row yields false rather than an exception, so a poll can run before
            // the row it waits for exists.
            SwingUtilities.invokeAndWait(() -> result[0] = editor != null && field(editor, key) != null
                    && field(editor, key).isEnabled());
        } catch (Exception e) {
            // The checked exceptions of invokeAndWait are rethrown unchecked, so callers need not
            // declare them.
            throw new IllegalStateException(e);
        }
        return result[0];
    }

    /** The main window shown, and the basin Upper of the new project Ponds with the reservoir Pond. */
    static Basin ponds(Path dir) throws Exception {
        // Each call starts the application anew; the frame must be showing before the project is
        // created.
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        Project project = Hms.hmsEngine().createProject("Ponds", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("Pond", ElementType.RESERVOIR);
        return basin;
    }

    /**
     * A Modified Puls reservoir whose route reads an elevation-storage table: when a source is
     * linked to it, the area editor's storage method shows elevation-storage.
     */
    @Test
    void storageMethodFollowsTheRouteTables(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Basin basin = ponds(dir);
            Reservoir pond = (Reservoir) basin.getElement("Pond");
            // The route names its elevation-storage table before the editor opens, so the editor
            // starts from a route that already reads one.
            pond.setRouteMethod(BasinOutflowType.MODIFIED_PULS).setElevationStorageTable("Pond ES");
            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            JComboBox<?> store = (JComboBox<?>) ModifiedPulsEditorFlowTest.after(editor[0].getTabs(), "ElementReservoir_Store_L");
            // The link is made on the event thread and must return 0; the open editor's combo is
            // read only afterwards, so the test shows it reacting to a change made outside it.
            SwingUtilities.invokeAndWait(() -> assertEquals(0, basin.createElement("Spring", ElementType.SOURCE).linkTo(pond, true)));
            // The combo may update after the link returns, so it is polled first; the assertion
            // repeats the check to report the actual item.
            waitFor(() -> StorageTableKind.ELEVATION_STORAGE.getLabel().equals(store.getSelectedItem()));
            assertEquals(StorageTableKind.ELEVATION_STORAGE.getLabel(), store.getSelectedItem());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * Elevation-Storage-Outflow chosen as the storage method of a Modified Puls reservoir in the
     * area editor stays chosen with its elevation-storage row and is the route's table type; after
     * File > Save and a reopen the route and the area editor have it still.
     */
    @Test
    void storageMethodChosenHoldsAfterReopen(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        BasinElementEditor[] editor = new BasinElementEditor[1];
        // The combo holds label strings, so the choice and the checks go by the kind's label.
        String eso = StorageTableKind.ELEVATION_STORAGE_OUTFLOW.getLabel();
        try {
            Basin basin = ponds(dir);
            ((Reservoir) basin.getElement("Pond")).setRouteMethod(BasinOutflowType.MODIFIED_PULS);
            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) after(editor[0].getTabs(), "ElementReservoir_Store_L")).setSelectedItem(eso));
            // run after what the choice queued
            SwingUtilities.invokeAndWait(() -> {
                // This check sits in a second event-thread task so it runs after whatever the
                // selection posted, not in the middle of it.
                assertEquals(eso, ((JComboBox<?>) after(editor[0].getTabs(), "ElementReservoir_Store_L")).getSelectedItem());
                // The elevation-storage row being present shows the choice laid out its own row.
                assertNotNull(after(editor[0].getTabs(), "ElementReservoir_ES_L"));
                editor[0].save();
            });
            // After save the route on the model carries the table type, before anything is written
            // to disk.
            assertEquals(OutflowType.ELEVATION_STORAGE_OUTFLOW, ((Reservoir) basin.getElement("Pond")).getRouteElement().getTableType());
            ResultsReopenFlowTest.save();
            // The editor is closed before the reopen; it is opened again later on the reopened
            // project.
            EditorFaultsFlowTest.closeEditor(editor[0]);
            // The current project is kept so its replacement can be detected by identity.
            Project project = Hms.hmsEngine().project();
            Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            // Waits until the engine holds a different Project object, the sign that the reopen
            // finished.
            waitFor(() -> Hms.hmsEngine().project() != project);
            // The reservoir is looked up again in the reopened project; the pond of the earlier
            // project would not show what was read back from the file.
            Reservoir pond = (Reservoir) Hms.hmsEngine().project().getBasinProxy("Upper").acquire().getElement("Pond");
            assertEquals(OutflowType.ELEVATION_STORAGE_OUTFLOW, pond.getRouteElement().getTableType());
            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            SwingUtilities.invokeAndWait(() -> assertEquals(eso,
                    ((JComboBox<?>) after(editor[0].getTabs(), "ElementReservoir_Store_L")).getSelectedItem()));
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    @Test
    void rowsFollowTheRouteMethod(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            Reservoir pond = (Reservoir) ponds(dir).getElement("Pond");
            pond.setRouteMethod(BasinOutflowType.MODIFIED_PULS);
            MainWindowFlowTest.waitForRows("Upper", "Pond");
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem areaEditor = deepItem(Hms.hmsFrame().getJMenuBar(), "PM_AreaEditor_L");
            waitFor(areaEditor::isEnabled);
            SwingUtilities.invokeLater(areaEditor::doClick);
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && find(w, BasinElementEditor.class, 0) instanceof BasinElementEditor e) {
                        editor[0] = e;
                    }
                }
                return editor[0] != null;
            });
            // The array keeps the tab between the three event-thread tasks; each task fetches it
            // again rather than reuse the last one, since a route change lays the tab out anew.
            ReservoirEditor[] tab = new ReservoirEditor[1];
            SwingUtilities.invokeAndWait(() -> {
                tab[0] = tab(editor[0]);
                assertNotNull(tab[0]);
                // Modified Puls reads its outflow from the storage-outflow table; no structures, no tailwater
                assertTrue(field(tab[0], "ElementReservoir_SO_L").isEnabled());
                assertFalse(field(tab[0], "ElementReservoir_Tailwater_Method_L").isEnabled());
                // The route combo is looked up among the editor's tabs and set by display name, as
                // a user would choose it.
                BasinOutflowComboBox route = (BasinOutflowComboBox) find(editor[0].getTabs(), BasinOutflowComboBox.class, 0);
                route.setSelectedItem(BasinOutflowType.CONTROLLED_OUTFLOW.getDisplayName());
            });
            // the tab shows the reservoir again, its rows laid out for the new route
            waitFor(() -> enabled(tab(editor[0]), "ElementReservoir_Tailwater_Method_L"));
            SwingUtilities.invokeAndWait(() -> {
                tab[0] = tab(editor[0]);
                assertEquals(BasinOutflowType.CONTROLLED_OUTFLOW, pond.getRouteMethod());
                // outflow through structures: the outflow table is not used, the tailwater is
                assertTrue(field(tab[0], "ElementReservoir_Store_L").isEnabled());
                // The elevation-outflow row may be absent for this route; absent or disabled both
                // pass.
                assertFalse(field(tab[0], "ElementReservoir_EO_L") != null
                        && field(tab[0], "ElementReservoir_EO_L").isEnabled());
                assertTrue(field(tab[0], "ElementReservoir_Tailwater_Method_L").isEnabled());
                BasinOutflowComboBox route = (BasinOutflowComboBox) find(editor[0].getTabs(), BasinOutflowComboBox.class, 0);
                route.setSelectedItem(BasinOutflowType.NONE.getDisplayName());
            });
            // The tailwater row turning off is the sign that the layout for no outflow is in
            // place.
            waitFor(() -> !enabled(tab(editor[0]), "ElementReservoir_Tailwater_Method_L"));
            SwingUtilities.invokeAndWait(() -> {
                tab[0] = tab(editor[0]);
                assertEquals(BasinOutflowType.NONE, pond.getRouteMethod());
                Component store = field(tab[0], "ElementReservoir_Store_L");
                // With no outflow the storage row may be gone entirely or just disabled; either
                // passes.
                assertTrue(store == null || !store.isEnabled());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }
}
