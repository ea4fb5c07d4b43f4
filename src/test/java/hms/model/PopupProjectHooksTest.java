package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.ObjectType;
import hms.copy.CopyTask;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project's component commands (the explorer popups' copy, as CopyTask runs it, rename and
 * delete) tell the
 * project's listeners (ProjectAdapter hooks, as the explorer's ExplorerProjectListener hears
 * them): a renamed basin is held under its new name only, and a refused rename tells nobody.
 */
class PopupProjectHooksTest {

    @Test
    void basinAndControlCommandsReachProjectAdapters(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        try {
            ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
            ProjectManager manager = new ProjectManager(prefs);
            Project project = manager.createProject("Popup River", dir.toString(), "");
            List<String> events = new ArrayList<>();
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
            assertNotNull(project.createNewBasin("Upper", "", false));
            assertEquals(0, new CopyTask(ObjectType.BASIN, "Upper", "Lower", "copied").execute());
            assertNotNull(project.getBasinProxy("Lower"));
            assertEquals("Upper", project.renameBasin("Upper", "Lower"));
            assertEquals("Middle", project.renameBasin("Upper", "Middle"));
            assertNull(project.getBasinProxy("Upper"));
            assertNotNull(project.getBasinProxy("Middle"));
            project.createNewControl("Jan 2020", "", false);
            project.deleteControl("Jan 2020");
            assertEquals(List.of("opened Upper", "opened Lower", "renamed Upper>Middle", "control closed Jan 2020"),
                    events);
        } finally {
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
