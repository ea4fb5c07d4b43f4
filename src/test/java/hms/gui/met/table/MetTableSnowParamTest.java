package hms.gui.met.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Messages;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.paired.PairedDataManager;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.snow.SnowMethod;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The temperature index snow parameter table of a met model: built through the factory, a
 * method choice unlocks its column, an edit reaches the element's snow data on refreshValues, and
 * a row copied again (rebuildRows) drops an edit not committed. A subbasin's wet melt rate pattern
 * follows the pattern's rename and is cleared when it is removed.
 */
class MetTableSnowParamTest {

    @Test
    void editsSnowParametersOfMetModel() {
        MetModel met = new MetModel("Met 1");
        met.setUnitSystem(2);
        MetElement element = new MetElement("Sub-1");
        SubbasinRow data = new SubbasinRow("Sub-1");
        element.setSnowData(data);
        met.addElement(element);

        MetTableModel model = MetTableModel.builder()
                .setMeteorology(met)
                .setMethod(SnowMethod.TEMPERATURE_INDEX)
                .build();
        assertEquals(1, model.getRowCount());
        assertEquals("Sub-1", model.getValueAt(0, 0));

        // rain melt rate (7) only with a fixed wet melt rate
        assertFalse(model.isCellEditable(0, 7));
        model.setValueAt("Fixed Value", 0, 6);
        assertTrue(model.isCellEditable(0, 7));
        model.setValueAt("abc", 0, 7);
        assertFalse(model.isCellValid(0, 7));
        model.setValueAt("0.15", 0, 7);
        assertTrue(model.isCellValid(0, 7));

        // not written back before the values are committed
        assertEquals("", data.getRainMeltRate());
        model.refreshValues();
        assertEquals("0.15", data.getRainMeltRate());
        assertEquals("Fixed Value", data.getWetMeltMethod());

        model.setValueAt("2", 0, 4);
        model.rebuildRows();
        assertEquals("", model.getValueAt(0, 4));
        assertEquals("", data.getBaseTemperature());
        model.detach();
    }

    @Test
    void defaultInitializationLocksInitialStateColumns() {
        MetModel met = new MetModel("Met 2");
        met.setUnitSystem(1);
        MetElement element = new MetElement("Sub-2");
        element.setSnowData(new SnowParamRow("Sub-2"));
        met.addElement(element);

        MetTableModel model = MetTableModel.builder()
                .setMeteorology(met)
                .setMethod(SnowMethod.GRIDDED_TEMPERATURE_INDEX)
                .build();
        assertEquals(25, model.getColumnCount());
        assertTrue(model.isCellEditable(0, 2));
        model.setValueAt(Messages.getString("Global_GriddedTI_InitialValues_Defaults"), 0, 1);
        assertFalse(model.isCellEditable(0, 2));
        assertFalse(model.isCellEditable(0, 6));
        // the dry rate (17) only with a fixed dry melt rate
        model.setValueAt("Fixed Value", 0, 14);
        model.setValueAt("0.1", 0, 17);
        assertTrue(model.isCellEditable(0, 17));
        assertFalse(model.isCellEditable(0, 15));
        assertEquals("0.1", model.getValueAt(0, 17));
        model.detach();
    }

    @Test
    void wetRatePatternFollowsRenameAndRemove(@TempDir Path dir) {
        ModelRegistry.initializeProject(new Project("P", "", dir.toString()), "P", new HashMap<>());
        ModelRegistry.initializeStores("P", new HashMap<>());
        PairedDataManager patterns = ModelRegistry.getPairedDataManager();
        patterns.createData("Wet", "", PairedDataType.PARAMETER_VALUE_PATTERN);
        SubbasinRow data = new SubbasinRow("Sub-3");
        data.setWetRatePattern("Wet");
        patterns.renamePoint("Wet", "Wet 2", PairedDataType.PARAMETER_VALUE_PATTERN);
        assertEquals("Wet 2", data.getWetRatePattern());
        patterns.removeRecord("Wet 2", PairedDataType.PARAMETER_VALUE_PATTERN);
        assertEquals("", data.getWetRatePattern());
    }
}
