package hms.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.deptharea.PatternRecord;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The depth-area analysis commands as the program runs them on the open project: create an
 * analysis, give its record a key, write a note to the record found by that key, and delete it.
 */
class MetGridDepthAreaTaskTest {

    @TempDir
    Path dir;

    private Project project;

    @AfterEach
    void close() {
        ModelRegistry.clearProject(project);
    }

    @Test
    void noteReachesTheRecordOnlyThroughItsKey() throws Exception {
        project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());

        assertEquals(1, new DepthAreaIdTask("Area 1").execute());

        DepthAreaSettingsTask settings = new DepthAreaSettingsTask("Area 1");
        settings.setKey("k1");
        settings.setValue("v");
        assertEquals(0, settings.execute());

        DepthAreaNoteTask wrongKey = new DepthAreaNoteTask("Area 1");
        wrongKey.setKey("k2");
        wrongKey.setValue("ignored");
        assertEquals(-1, wrongKey.execute());

        DepthAreaUpdateTask update = new DepthAreaUpdateTask("Area 1", "k1");
        update.setValue("checked");
        assertEquals(0, update.execute());
        PatternRecord record = project.getDepthAreaAnalysisManager().findAnalysisRecord("Area 1");
        assertEquals("checked", record.getNote());

        assertEquals(0, new DepthAreaDeleteTask("Area 1").execute());
        assertEquals(0, project.getDepthAreaAnalysisManager().getAnalyses().size());
    }
}
