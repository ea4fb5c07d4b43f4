package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An input file of the older text format imported by HecImportTask: two subbasins (one given its
 * rain in fixed columns, one in comma fields), a Muskingum reach and a combine become the basin's
 * network, each subbasin takes its rain from a gage of the met model, and a run over the
 * imported control gives the outlet the whole rain volume (no losses).
 */
class HecImportTaskTest {

    private static final String INPUT = String.join("\n",
            "ID    two subbasins",
            card("IT", "60", "01JAN20", "0000", "48"),
            "IM",
            card("KK", "UPPER"),
            card("BA", "2.0"),
            card("PB", "10.0"),
            card("PI", "1.0", "2.0", "1.0"),
            card("LU", "0.0", "0.0", "0.0"),
            card("UC", "2.0", "3.0"),
            card("KK", "ROUTE"),
            card("RM", "1", "2.0", "0.2"),
            "KK,LOWER",
            "BA,1.5",
            "PB,20",
            "PI,1,1",
            "LU,0,0,0",
            "UD,1.0",
            card("KK", "OUTLET"),
            card("HC", "2"),
            "ZZ",
            "");

    /** A card in fixed columns: field 1 in columns 3-8, the others eight columns each. */
    private static String card(String id, String... fields) {
        StringBuilder line = new StringBuilder(id).append(String.format("%6s", fields[0]));
        for (int i = 1; i < fields.length; i++) {
            line.append(String.format("%8s", fields[i]));
        }
        return line.toString();
    }

    @Test
    void importedNetworkComputesTheRainVolume(@TempDir Path dir) throws Exception {
        Preferences prefs = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(prefs);
        ModelRegistry.setModel(new GridListener(new ProgramSettings(prefs)));
        try {
            Project project = manager.createProject("Old", dir.toString(), "");
            Path input = dir.resolve("old.dat");
            Files.writeString(input, INPUT);
            assertEquals(0, new HecImportTask(input.toString(), "Imported", "", "03Jan2020 0000", "").importHec());

            BasinModel model = project.getBasinProxy("Imported");
            assertNotNull(model);
            Basin basin = model.acquire();
            try {
                assertEquals("ROUTE", basin.getElement("UPPER").getDownstreamBasinElement().getName());
                assertEquals("OUTLET", basin.getElement("ROUTE").getDownstreamBasinElement().getName());
                assertEquals("OUTLET", basin.getElement("LOWER").getDownstreamBasinElement().getName());
                Run run = project.getRunManager().createRun("Run 1");
                run.setBasinName("Imported");
                run.setMetName("Imported");
                run.setControlName("Imported");
                assertEquals(0, run.compute());
                double volume = 0.0;
                for (int period = 1; period <= 48; period++) {
                    volume += basin.getElement("OUTLET").getOutflow().getValue(period) * 3600.0;
                }
                // 10 MM on 2 KM2 and 20 MM on 1.5 KM2 (the recession left after 48 hours is under 1 M3)
                assertEquals(10.0 * 2.0 * 1000.0 + 20.0 * 1.5 * 1000.0, volume, 1.0);
            } finally {
                model.release();
            }
        } finally {
            manager.setProject(null);
            ModelRegistry.setModel(null);
            prefs.removeNode();
        }
    }
}
