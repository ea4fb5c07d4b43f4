package hms.model.basin.sediment;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.ReachInput2;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A reach's sediment model watches its water temperature gage (BasinChangeListener). */
class TemperatureGageWatchTest {

    @Test
    void aChangeOfTheTemperatureGageMarksTheModelChanged(@TempDir Path dir) throws Exception {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            DataGage gage = ModelRegistry.getSeriesStore().addGage("T", "", GageType.TEMPERATURE_GAGE);
            Reach reach = new Reach(new ReachInput2("Reach-1", 0, new Basin("Basin 1", "", ""), 0, 0, 0, 0));
            BasinModel model = new BasinModel(reach);
            List<PropertyEntry> records = new ArrayList<>();
            records.add(new PropertyEntry("WaterTemperatureGage", "T"));
            model.readProperties(records);
            assertFalse(model.isChanged());
            gage.setDescription("river thermometer");
            assertTrue(model.isChanged());
        } finally {
            ModelRegistry.clearProject(project);
            ModelRegistry.setModel(null);
            node.removeNode();
        }
    }
}
