package hms.model.met.gage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ErrorLog;
import hms.core.spatial.SpatialReferenceUtils;
import hms.model.Project;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;
import hms.terrain.interpolation.AdjustmentMethod;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Envelope;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * A gage set read from met-file entries: its lapse rate in the asked units, the comparison of two
 * sets (settings, gages and each gage's length), and the set written back and read again. A bias
 * grid whose file holds no grid is reported.
 */
class MetInterpGageSetTest {

    private static List<PropertyEntry> entries(String... keysAndValues) {
        List<PropertyEntry> result = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.add(new PropertyEntry(keysAndValues[i], keysAndValues[i + 1]));
        }
        return result;
    }

    @Test
    void lapseRateIsConvertedAndSetsCompareByGageLength() {
        PrecipGageSet set = PrecipGageSet.fromProperties(entries("AdjustmentMethod", "LAPSE", "LapseRate", "6.5",
                "Gage", "West", "GageLength", "2 km", "Gage", "East"));
        assertEquals(AdjustmentMethod.LAPSE, set.getAdjustment());
        // 6.5 C per 1000 m (the default units) is 0.0065 C/m and 0.0117 F/m
        assertEquals(0.0065f, set.getScaleFactor(Units.CELSIUS, Units.METRE), 1e-7f);
        assertEquals(0.0117f, set.getScaleFactor(USCustomary.FAHRENHEIT, Units.METRE), 1e-7f);

        // the same gages with West 2000 m long match; West at 3 km does not
        assertTrue(set.matches(PrecipGageSet.fromProperties(entries("AdjustmentMethod", "LAPSE", "LapseRate", "6.5",
                "Gage", "East", "Gage", "West", "GageLength", "2000 m"))));
        assertFalse(set.matches(PrecipGageSet.fromProperties(entries("AdjustmentMethod", "LAPSE", "LapseRate", "6.5",
                "Gage", "West", "GageLength", "3 km", "Gage", "East"))));

        // written out and read back, the set matches itself
        StringWriter text = new StringWriter();
        set.writeDetails(new PrintWriter(text, true));
        List<PropertyEntry> written = new ArrayList<>();
        for (String line : text.toString().split("\\R")) {
            int colon = line.indexOf(':');
            written.add(new PropertyEntry(line.substring(0, colon).replaceAll("\\s", ""), line.substring(colon + 1).trim()));
        }
        assertTrue(set.matches(PrecipGageSet.fromProperties(written)));
    }

    @Test
    void unreadableBiasGridIsReported(@TempDir Path dir) throws Exception {
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            Path file = Files.writeString(dir.resolve("normal.asc"), "no grid here\n");
            ModelRegistry.getRecordStore().putGrid(GridData2.builder().setName("Normal").setType(GridType.PRECIPITATION_NORMAL)
                    .setDataSource(new ChangeNotifier(file.toString())).build());
            PrecipGageSet set = PrecipGageSet.fromProperties(entries("AdjustmentMethod", "BIAS", "BiasGrid", "Normal"));
            List<String> errors = ErrorLog.during(() -> set.getGrid(SpatialReferenceUtils.toWkt("EPSG:4326"), new Envelope(0, 1, 0, 1)));
            assertTrue(errors.stream().anyMatch(e -> e.startsWith("ERROR 10648")), errors.toString());
        } finally {
            ModelRegistry.disposeStores();
        }
    }
}
