/*
 * Exercises two editor helpers against a BasinEditor subclass that only records which refresh
 * methods are called. The first test saves a basin whose subbasin has an eight-point channel
 * section named "Main" at channel index 3, reopens it from disk, and runs CrossSectionUpdater with
 * true and then false. The second test creates a project and attaches a DataTableListener to the
 * point store. It then checks the recorded refreshes as tables are added and renamed, and after
 * dispose as one is removed.
 */
package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.Subbasin2;
import hms.model.basin.elements.ElementList;
import hms.model.basin.transform.KinematicWaveTransform;
import hms.model.data.DataCatalog;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.element.ElementType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003's kinematic wave channel editor helpers: CrossSectionUpdater shows the default cross section
 * of an eight-point channel the basin file gives (None for a disabled reach), and DataTableListener
 * refreshes the editor when the store's distance-elevation tables change, until disposed.
 */
class BasinEditorListenersTest {

    /** Records the refreshes asked of it. */
    static class Editor extends BasinEditor {
        /**
         * Each override appends one tag here in call order, so the tests compare exact sequences
         * instead of counts alone.
         */
        final List<String> calls = new ArrayList<>();
        void clearLayout() { calls.add("clearLayout"); }
        void resetLayout() { calls.add("resetLayout"); }
        void updateComponents(boolean m) { calls.add("components"); }
        void updateGeometry(boolean m) { calls.add("geometry"); }
        void updateGeometryType(boolean m) { calls.add("geometryType"); }
        void updateSimulationMethods(boolean m) { calls.add("methods"); }
        void updateDiscretization(boolean m) { calls.add("discretization"); }
        void updateEtMethod(boolean m) { calls.add("etMethod"); }
        void updateEtParameters(boolean m) { calls.add("etParameters"); }
        void updateEtEditor(boolean m) { calls.add("etEditor"); }
        void updateControlSpecifications(boolean m) { calls.add("controls"); }
        void updateTimeSeries(boolean m) { calls.add("timeSeries"); }
        void updateTables(boolean m) { calls.add("tables"); }
    }

    @Test
    void eightPointChannelOfTheFileShowsItsCrossSection(@TempDir Path dir) {
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        Subbasin2 sub = (Subbasin2) basin.createElement("S", ElementType.SUBBASIN);
        // Channel index 3 pairs with editor.viewId = 3 set further down.
        ElementList.of(sub).getChannel(3).setShape(CrossSectionShape.EIGHT_POINT);
        ((KinematicWaveTransform) sub.getTransformComponent()).getParameters().setText("Cross Section Name", "Main");
        // save must return 0 before the reopen, so the helper reads the cross section the file
        // kept rather than the in-memory basin.
        assertEquals(0, basin.save());
        Basin reopened = Basin.open(dir.resolve("b.basin").toString(), dir.toString(), null, false, false);

        Editor editor = new Editor();
        editor.viewId = 3;
        editor.reach = ElementList.of((Subbasin2) reopened.getElement("S"));
        String none = Messages.get("TKW_Channel_Xsect_None");
        // The box offers the None label and "Main", so either outcome of the updater can be
        // selected.
        editor.crossSectionBox = new SearchableComboBox<>(new String[] { none, "Main" });
        // With true the section named in the reopened file is selected; with false the None entry
        // is selected instead.
        new CrossSectionUpdater(editor, true).run();
        assertEquals("Main", editor.crossSectionBox.getSelectedItem());
        new CrossSectionUpdater(editor, false).run();
        assertEquals(none, editor.crossSectionBox.getSelectedItem());
    }

    @Test
    void distanceElevationTablesOfTheStoreRefreshTheEditor(@TempDir Path dir) throws Exception {
        // A node named with nanoTime keeps this run's preferences apart from other runs; the
        // finally block removes it.
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            assertNotNull(manager.createProject("Creek", dir.toString(), ""));
            DataCatalog catalog = ModelRegistry.getPointStore();
            Editor editor = new Editor();
            DataTableListener listener = new DataTableListener(editor, editor, ModelRegistry.getPointStore());
            String name = catalog.addRecord("XS", "", PairedDataType.DISTANCE_ELEVATION_TABLE).getFullName();
            catalog.addRecord("Pool", "", PairedDataType.ELEVATION_AREA_TABLE);
            // Adding a distance-elevation table gives "tables" then "components"; adding the
            // elevation-area table adds nothing.
            assertEquals(List.of("tables", "components"), editor.calls);
            catalog.updateRecordName(name, "XS 2", PairedDataType.DISTANCE_ELEVATION_TABLE);
            // A rename of a distance-elevation table adds only "tables", with no "components"
            // after it.
            assertEquals(List.of("tables", "components", "tables"), editor.calls);
            listener.dispose();
            catalog.removeRecord("XS 2", PairedDataType.DISTANCE_ELEVATION_TABLE);
            // After dispose the removal records nothing, so the count stays at the 3 calls seen
            // before.
            assertEquals(3, editor.calls.size());
        } finally {
            // Clearing the project in finally runs even when an assertion fails.
            manager.setProject(null);
            node.removeNode();
        }
    }
}
