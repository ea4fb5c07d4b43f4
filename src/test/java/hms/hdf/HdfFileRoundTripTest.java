/*
 * Two round trips through hms.hdf. The first test writes a group tree, a chunked double dataset
 * with an attribute and an int dataset, closes the writer, and reads everything back through a new
 * HdfFile on the same path. The second creates a dataset twice under one name and reads back only
 * the second.
 */
package hms.hdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes an HDF5 file through hms.hdf (over the hdf.object layer and libhdf5) and reads it back
 * with a fresh handle on the same path.
 */
class HdfFileRoundTripTest {

    @TempDir
    Path dir;

    @Test
    void writesGroupsDatasetsAndAttributesAndReadsThemBack() {
        String path = dir.resolve("results.h5").toString();

        HdfFile writer = new HdfFile(path, false);
        // A null parent places the group at the root; Cells, created under Results, gets the path
        // /Results/Cells.
        HdfGroup results = writer.getOrCreateGroup("Results", null);
        HdfGroup cells = writer.getOrCreateGroup("Cells", results);
        assertEquals("/Results/Cells", cells.getPath());

        // The dataset has 4 rows of 2 values and sits under Results.
        HdfDatasetAccess depths = writer.createChunkedDataset("Depth", 4, 2, results, 100);
        // Only rows 1 and 2 are written; row 0 is left unwritten and reads back as zeros below.
        assertTrue(depths.writeRows(1, 2, "Depth", new double[][] {{1.5, 2.5}, {3.5, 4.5}}));
        assertTrue(depths.setAttribute("Units", "FT"));

        HdfDatasetAccess ids = writer.createIntDataset("Ids", 2, 3, cells);
        // The six ints fill the 2 by 3 dataset row by row.
        assertTrue(ids.writeInts(new int[] {1, 2, 3, 4, 5, 6}));
        writer.close();

        HdfFile reader = new HdfFile(path, false);
        HdfDatasetAccess read = reader.openDataset("/Results/Depth");
        assertArrayEquals(new double[] {1.5, 2.5, 3.5, 4.5}, read.readRows(1, 2, "Depth"));
        assertArrayEquals(new double[] {0.0, 0.0}, read.readRow(0, "Depth"));
        assertEquals("FT", read.getAttribute("Units"));
        assertNull(read.getAttribute("Missing"));
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6}, reader.openDataset("/Results/Cells/Ids").readInts());

        // Calling getOrCreateGroup on an existing name opens the group, which lists only the
        // children written before.
        HdfGroup again = reader.getOrCreateGroup("Results", null);
        assertEquals(Set.of("Cells"), again.getGroups().keySet());
        assertEquals(Set.of("Depth"), again.getDatasets().keySet());
        // A group is not a dataset
        assertNull(reader.openDataset("/Results/Cells"));
        reader.close();
    }

    @Test
    void recreatingADatasetReplacesTheOldOne() {
        String path = dir.resolve("replace.h5").toString();
        HdfFile file = new HdfFile(path, false);

        HdfDatasetAccess first = file.createIntDataset("Ids", 1, 2, null);
        assertTrue(first.writeInts(new int[] {7, 8}));
        assertFalse(first.hasAttribute());

        // A second create under the same name with three columns leaves a single Ids that holds
        // the new values.
        HdfDatasetAccess second = file.createIntDataset("Ids", 1, 3, null);
        assertTrue(second.writeInts(new int[] {1, 2, 3}));
        assertArrayEquals(new int[] {1, 2, 3}, file.openDataset("/Ids").readInts());
        file.close();
    }
}
