package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.util.DataTimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > Reports > Basin Model on a basin made and saved in the project: its file is written as
 * schematic XML beside the report, and the HTML report lists its elements and their links.
 */
class ReportBasinModelTest {

    @Test
    void reportHoldsTheElementsAndTheirLinks(@TempDir Path dir) throws Exception {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = null;
        try {
            ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
            manager = new ProjectManager(node);
            Project project = manager.createProject("Alpha", dir.resolve("project").toString(), "");
            Basin basin = project.createNewBasin("Upper", "", false).acquire();
            basin.createElement("Outlet", ElementType.JUNCTION);
            basin.createElement("Junction-1", ElementType.JUNCTION);
            assertEquals(0, basin.connect("Junction-1", "Outlet", true));
            assertEquals(0, basin.save());

            String basinFile = DataTimeUtil.getAbsolutePath(project.projectDirectory(), basin.getFileName());
            // the chooser's name without an extension: the report takes html, the schematic xml
            File html = BasinReport.write(basinFile, dir.resolve("report").toString());
            assertEquals(dir.resolve("report.html").toFile(), html);

            String xml = Files.readString(dir.resolve("report.xml"));
            assertTrue(xml.contains("<basin xmlns=\"http://www.hydrology.example/software/basin-model\" name=\"Upper\">"), xml);
            assertTrue(xml.contains("<Junction name=\"Junction-1\">"), xml);
            assertTrue(xml.contains("<Downstream>Outlet</Downstream>"), xml);

            String report = Files.readString(html.toPath());
            assertTrue(report.contains("<h1>Upper</h1>"), report);
            assertTrue(report.contains("Junction: Junction-1"), report);
            assertTrue(report.contains("<td>Downstream</td><td>Outlet</td>"), report);
        } finally {
            if (manager != null) {
                manager.setProject(null);
            }
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }

    /** A basin file that cannot be read stops the report at the schematic step, with no report written. */
    @Test
    void unreadableBasinFileWritesNoReport(@TempDir Path dir) {
        IOException e = assertThrows(IOException.class,
                () -> BasinReport.write(dir.resolve("missing.basin").toString(), dir.resolve("report.html").toString()));
        assertTrue(e.getMessage().startsWith("BasinFileConverter -1"), e.getMessage());
        assertTrue(!Files.exists(dir.resolve("report.html")));
    }

    /** A keyword no XML name may hold (a kinematic-wave channel's "Manning's n") is reported, not refused. */
    @Test
    void keywordWithAnApostropheIsReported(@TempDir Path dir) throws Exception {
        Path basin = dir.resolve("wave.basin");
        Files.writeString(basin, String.join("\n", "Basin: Wave", "End:", "", "Subbasin: S-1", "     Area: 2",
                "     Transform: Kinematic Wave", "     Channel Manning's n: 0.04", "End:", ""));
        String report = Files.readString(BasinReport.write(basin.toString(), dir.resolve("report").toString()).toPath());
        assertTrue(report.contains("<td>ChannelManningsn</td><td>0.04</td>"), report);
    }
}
