package hms.model.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.ModelRegistry;
import hms.model.element.Snapshot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A snapshot taken in a project is saved with it (the state index in basinStates) and is there,
 * at its time, when the project is opened again with its state file; a second snapshot of a taken
 * name at another time is refused.
 */
class SnapshotAlbumTest {

	@Test
	void snapshotIsSavedWithTheProject(@TempDir Path dir) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			HecTime time = new HecTime("01Jan2020", "0600");
			Snapshot snapshot = ModelRegistry.snapshotAlbum().getOrCreateSnapshot("Before storm", time, true);
			snapshot.setRunId("Run 1");
			snapshot.setBasinName("Upper");
			assertNull(project.snapshotAlbum().getOrCreateSnapshot("Before storm", new HecTime("02Jan2020", "0600"), true));
			project.saveAll();
			assertEquals(true, Files.readString(dir.resolve("basinStates").resolve("Alpha.stateIndex")).contains("Run ID: Run 1"));

			// the state file the snapshot manages (a snapshot without one is dropped when read)
			Files.writeString(dir.resolve("basinStates").resolve(snapshot.getStateFileName()), "");
			manager.setProject(null);
			Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
			Snapshot read = reopened.snapshotAlbum().getSnapshot("Before storm");
			assertNotNull(read);
			assertEquals(time.value(), read.getTime().value());
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
