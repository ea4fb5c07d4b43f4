/*
 * Drives the explorer's copy, rename and delete tasks against a real project and checks both the
 * project's state and which listener hooks fired. Each test gets its own Preferences node, named
 * with nanoTime, and a GridListener model in ModelRegistry. Both are undone in finally so that
 * later tests start clean. The first test records events from an anonymous ProjectAdapter and
 * compares them with one exact ordered list. The second test keeps a basin acquired while renames
 * onto taken names run, then releases it.
 */
package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import hms.ObjectType;
import hms.copy.CopyTask;
import hms.copy.DeleteTask;
import hms.copy.RenameTask;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The component commands of the explorer's popups (CopyTask, RenameTask, DeleteTask) change the
 * project and tell its listeners (the ProjectAdapter hooks ExplorerProjectListener overrides): a
 * renamed basin is held under its new name only, a rename onto a taken name tells nobody, a renamed
 * current met model stays current and a deleted control leaves the project.
 */
class PopupProjectHooksTest {

    /**
     * Every event appended below comes from a hook this adapter overrides. Met renames and control
     * creation have no override here, so they add nothing to the list.
     */
    @Test
    void basinAndControlCommandsReachProjectAdapters(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
            ProjectManager manager = new ProjectManager(prefs);
            Project project = manager.createProject("Popup River", dir.toString(), "");
            List<String> events = new ArrayList<>();
            // The adapter is never stored, yet it receives events, so constructing it with the
            // project is what attaches it.
            new ProjectAdapter(project) {
                @Override
                public void basinOpened(BasinModel basin) {
                    events.add("opened " + basin.getName());
                }

                @Override
                public void basinRenamed(String oldName, String newName) {
                    events.add("renamed " + oldName + ">" + newName);
                }

                @Override
                public void controlClosed(ControlHandle control) {
                    events.add("control closed " + control.name());
                }
            };
            // Creating the basin fires basinOpened and gives the first entry, "opened Upper".
            assertNotNull(project.createNewBasin("Upper", "", false));
            // a rename in the basin that fails (no description given) lets the basin model go again
            RenameTask zones = new RenameTask(ObjectType.ZONE_CONFIGURATION, "Zones", "Areas", null);
            // The task works inside the basin that setTarget names; here it is the Upper proxy,
            // fetched by name from the project.
            zones.setTarget(project.getBasinProxy("Upper"));
            assertEquals("Zones", zones.applyEdit());
            assertFalse(project.getBasinProxy("Upper").isLoaded());
            // Copying the basin returns 0 and opens the copy, which adds "opened Lower".
            assertEquals(0, new CopyTask(ObjectType.BASIN, "Upper", "Lower", "copied").execute());
            assertNotNull(project.getBasinProxy("Lower"));
            // Lower already exists, so renameBasin returns the old name, Upper. The missing
            // "renamed Upper>Lower" in the final list shows that no listener was told.
            assertEquals("Upper", project.renameBasin("Upper", "Lower"));
            // A successful rename returns the new name; Upper is then gone and Middle is held,
            // which fires basinRenamed.
            assertEquals("Middle", new RenameTask(ObjectType.BASIN, "Upper", "Middle", Optional.empty()).applyEdit());
            assertNull(project.getBasinProxy("Upper"));
            assertNotNull(project.getBasinProxy("Middle"));
            // Storm is made the current met model before its rename, so the check after the rename
            // can compare against the proxy held under the new name.
            ModelRegistry.setMeteorology(project.createNewMet("Storm", "", false));
            new RenameTask(ObjectType.MET, "Storm", "Rain", Optional.empty()).applyEdit();
            assertSame(project.getMetProxy("Rain"), ModelRegistry.getCurrentMet(), "the renamed met model stays current");
            project.createNewControl("Jan 2020", "", false);
            // Deleting the control returns 0, empties the project's control list and fires
            // controlClosed with the control's name.
            assertEquals(0, new DeleteTask(ObjectType.CONTROL, "Jan 2020").execute());
            assertEquals(0, project.controlList().size());
            // The order matters: basin creation, the copy, the successful rename, then the delete.
            // The refused rename and the met rename add nothing.
            assertEquals(List.of("opened Upper", "opened Lower", "renamed Upper>Middle", "control closed Jan 2020"),
                    events);
        } finally {
            // This runs even when an assertion fails, so the registry model and the Preferences
            // node never leak into other tests.
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }

    @Test
    void refusedRenameInABasinDescribesTheElementItKept(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
            Project project = new ProjectManager(prefs).createProject("Popup River", dir.toString(), "");
            BasinModel model = project.createNewBasin("Upper", "", false);
            // The basin stays acquired through every rename below, and the inner finally releases
            // it whether the checks pass or fail.
            Basin basin = model.acquire();
            try {
                // Two break points are added; the second, Ford, is the name the rename below tries
                // to take.
                basin.getBreakPointStore().add("Gap", "", 1, 1);
                basin.getBreakPointStore().add("Ford", "", 2, 2);
                // "Ford" is taken, so the store keeps "Gap" and the description goes to it
                RenameTask point = new RenameTask(ObjectType.BREAK_POINT, "Gap", "Ford", Optional.of("dam site"));
                point.setTarget(model);
                // The rename onto Ford is refused, so applyEdit returns the kept name, Gap. The
                // description is still applied, but only to Gap.
                assertEquals("Gap", point.applyEdit());
                assertEquals("dam site", basin.getBreakPointStore().getElement("Gap").getDescription());
                assertEquals("", basin.getBreakPointStore().getElement("Ford").getDescription());
                basin.createElement("Outlet", "", ElementType.JUNCTION);
                basin.createElement("Junction-1", "", ElementType.JUNCTION);
                // The same refused-rename rule is checked for basin elements: Outlet is taken, so
                // Junction-1 keeps its name and gets "west arm".
                RenameTask junction = new RenameTask(ObjectType.ZONE_CONFIGURATION, "Junction-1", "Outlet", Optional.of("west arm"));
                junction.setTarget(model);
                assertEquals("Junction-1", junction.applyEdit());
                assertEquals("west arm", basin.getElement("Junction-1").getDescription());
                // The element that owns the taken name keeps its empty description.
                assertEquals("", basin.getElement("Outlet").getDescription());
            } finally {
                model.release();
            }
        } finally {
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
