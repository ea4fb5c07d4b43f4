package hms.dss.migrate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The store migration converts each store file it is given: the records read back the same after
 * it, an older copy of a record written over is gone from the file, and a path that is no store
 * file is skipped; the summary counts only the converted file.
 */
class DataStoreMigrationTest {

    @TempDir
    Path dir;

    private static final String PATH = "//RESERVOIR/ELEV-STOR///TABLE/";

    private static PairedDataContainer table(String file, double... y) {
        PairedDataContainer c = new PairedDataContainer();
        c.fullName = PATH;
        c.xOrdinates = new double[] {1, 2, 3};
        c.yOrdinates = new double[][] {y};
        c.numberOrdinates = 3;
        c.numberCurves = 1;
        c.xunits = "FT";
        c.yunits = "AC-FT";
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(file);
        data.write(c);
        data.done();
        return c;
    }

    @Test
    void storeFileIsConvertedAndNonStoreSkipped() throws Exception {
        String file = dir.resolve("tables.dss").toString();
        table(file, 5, 6, 7);
        table(file, 10, 20, 30);
        long before = Files.size(Path.of(file));
        Path text = Files.writeString(dir.resolve("notes.dss"), "not a store");

        List<String> events = new ArrayList<>();
        DssMigrator migrator = DssMigrator.create(Set.of(file, text.toString()));
        migrator.addListener(e -> events.add(e.getPropertyName() + ":" + e.getNewValue()));
        migrator.migrate();

        assertEquals(3, events.size());
        assertEquals("Complete:MigrateToDss7SummaryMessage", events.get(2));
        assertTrue(Files.size(Path.of(file)) < before);

        PairedDataContainer read = new PairedDataContainer();
        HecPairedData data = new HecPairedData();
        data.setDSSFileName(file);
        data.setPathname(PATH);
        assertEquals(0, data.read(read));
        assertArrayEquals(new double[] {10, 20, 30}, read.yOrdinates[0]);
    }
}
