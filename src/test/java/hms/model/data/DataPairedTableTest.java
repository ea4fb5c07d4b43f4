/*
 * Tests paired-data handling: looking up a kind by name, making and copying tables through
 * PairedData's factory, linear lookup, an annual daily pattern, and loading a read-only catalog
 * file. The read-only test follows ModelRegistry's order: initialize the project, then the stores,
 * create and save a table, and dispose the stores. The file is then made read-only and the stores
 * are initialized again to read it back.
 */
package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.Project;
import hms.model.TimeStep;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A paired-data table made the way the catalog makes one: the kind looked up by the name a file
 * gives (the old "S-Graph" name stands for the percent graph), the record made by PairedData's
 * factory for that kind, copied under a new name by the factory's copy, and looked up. A catalog
 * file that is read-only is still read, with saving switched off.
 */
class DataPairedTableTest {

    @Test
    void oldSGraphNameGivesAPercentGraphTableThatCopiesAndLooksUp() {
        PairedDataType type = PairedDataType.fromName("S-Graph");
        assertEquals(PairedDataType.PERCENT_TABLE, type);

        TableData table = assertInstanceOf(TableData.class, PairedData.create("Basin Graph", type));
        table.setValues(new HecDoubleArray(new double[] {0, 50, 100}),
                new HecDoubleArray(new double[] {0, 30, 100}));

        TableData copy = assertInstanceOf(TableData.class, PairedData.copyOf(table, "Basin Graph 2"));
        assertEquals("Basin Graph 2", copy.getFullName());
        assertEquals(PairedDataType.PERCENT_TABLE, copy.getType());
        // Lookup interpolates linearly between pairs: 25 lies halfway from 0 to 50, giving 15; 75
        // lies halfway from 50 to 100, giving 30 + 0.5 × 70 = 65.
        assertEquals(15.0, copy.lookup(25.0, 0), 1e-9);
        assertEquals(65.0, copy.lookup(75.0, 0), 1e-9);
    }

    @Test
    void annualPatternTakesTheSameDateInAYearWithoutFebruary29() {
        PatternData2 pattern = (PatternData2) PairedData.create("Pool", PairedDataType.DAILY_ELEVATION_PATTERN);
        // The pattern's dates fall in 2000, a leap year, with 10 set for 1 March.
        pattern.setValues(new int[] {new HecTime("01Mar2000", "0000").value(), new HecTime("01Apr2000", "0000").value()},
                new double[] {10, 20});
        // A query on 28 Feb 2001, a year without 29 February, is expected to give the 10 set for 1
        // March.
        assertEquals(10.0, pattern.interpolate(TimeStep.of(LocalDateTime.of(2001, 2, 28, 0, 0), 1440), 0), 1e-9);
    }

    @Test
    void unknownKindNameGivesNoTableClass() {
        assertEquals(PairedDataType.UNKNOWN_PD, PairedDataType.fromName("Rating Curve"));
        // An unknown kind maps to no table class at all, so getPairedDataClass returns null.
        assertEquals(null, PairedDataType.UNKNOWN_PD.getPairedDataClass());
    }

    @Test
    void readOnlyCatalogFileIsLoaded(@TempDir Path dir) {
        Project project = new Project("P", "", dir.toString());
        ModelRegistry.initializeProject(project, "P", new HashMap<>());
        try {
            ModelRegistry.initializeStores("P", new HashMap<>());
            ModelRegistry.getPairedDataManager().createTable("Split", PairedDataType.INFLOW_DIVERSION_TABLE);
            ModelRegistry.getPairedDataManager().save();
            File file = new File(ModelRegistry.getPairedDataManager().getDefaultFilePath());
            ModelRegistry.disposeStores();
            // assumeTrue skips the test, rather than failing it, where the file system will not
            // make the file read-only.
            assumeTrue(file.setWritable(false) && !file.canWrite(), "the file cannot be made read-only");
            ModelRegistry.initializeStores("P", new HashMap<>());
            assertNotNull(ModelRegistry.getPairedDataManager().getRecord("Split", PairedDataType.INFLOW_DIVERSION_TABLE));
            // The record still loads from the read-only file, but the manager reports that saving
            // is not permitted.
            assertFalse(ModelRegistry.getPairedDataManager().savePermitted());
        } finally {
            ModelRegistry.disposeStores();
        }
    }
}
