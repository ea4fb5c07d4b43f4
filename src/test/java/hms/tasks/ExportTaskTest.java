/*
 * Builds a throwaway project in a temporary folder on its own preferences node, then exports a
 * basin holding two linked elements and a met model to files outside the project and checks how
 * each file's text begins and what it contains. The basin is acquired before it is edited and
 * released in a finally block. The outer finally clears the project and the registry model and
 * removes the preferences node, so later tests start from nothing.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.met.MetElement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ExportTask writes a basin model's file, elements and all, to a file outside the project, and a
 * met model (by its project entry) over a file already there when told to overwrite.
 */
class ExportTaskTest {

    @Test
    void basinAndMetModelsExportToFiles(@TempDir Path dir) throws Exception {
        // A node named by nanoTime keeps this run's settings apart from the user's real
        // preferences and from other runs; it is removed in the finally block.
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(prefs);
        // Set before the project is created and set back to null in the finally block, so the
        // registry holds no model after the test.
        ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
        try {
            Project project = manager.createProject("Out", dir.toString(), "");
            BasinModel model = project.createNewBasin("Upper", "upper basin", false);
            // The Basin from acquire is the editable one; this acquire is paired with the release
            // in the finally block below.
            Basin basin = model.acquire();
            try {
                basin.createElement("Sub-1", ElementType.SUBBASIN);
                basin.createElement("Outlet", ElementType.JUNCTION);
                // The link from Sub-1 to Outlet is what the export writes as the "Downstream:
                // Outlet" text checked below.
                basin.connect("Sub-1", "Outlet", true);
                File file = dir.resolve("export.basin").toFile();
                // exportTarget reports success as Boolean.TRUE; the target file does not exist
                // yet, unlike the met case below.
                assertEquals(Boolean.TRUE, new ExportTask(basin, file, null).exportTarget());
                String text = Files.readString(file.toPath());
                assertTrue(text.startsWith("Basin: Upper"), text);
                assertTrue(text.contains("Subbasin: Sub-1") && text.contains("Downstream: Outlet"), text);
            } finally {
                model.release();
            }

            project.createNewMet("Storm", "", false);
            Path old = dir.resolve("export.met");
            Files.writeString(old, "old");
            // The met model is named through a MetElement rather than passed as an acquired model.
            ExportTask task = new ExportTask(new MetElement("Storm"), old.toFile(), null);
            // The file already holds "old", so the check below shows the export replaced that
            // content.
            task.setOverwrite(true);
            assertEquals(Boolean.TRUE, task.exportTarget());
            assertTrue(Files.readString(old).startsWith("Meteorology: Storm"), Files.readString(old));
        } finally {
            // Undoes the setup in reverse order, even when an assertion failed.
            manager.setProject(null);
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
