package hms.grid.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The catalog index lists the grids of one record (any D and E part) from the store, parses
 * their time windows and finds the window covering a time. Grids of another location in the same
 * file stay out of it, and a window starting at midnight (stored as 2400 of the day before) is
 * read back as that midnight.
 */
class DssCatalogIndexTest {

    @TempDir
    Path dir;

    private static void store(String file, String b, String start, String end) {
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(file);
        grid.setPathname("/SHG/" + b + "/PRECIPITATION///RADAR/");
        HecTime t1 = new HecTime(start);
        HecTime t2 = new HecTime(end);
        grid.setGriddedTimeWindow(t1, t2);
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(10, 20, 2, 2, 2000f);
        info.setDataUnits("MM");
        info.setDataType(1); // PER-CUM
        info.setGridTimes(t1, t2);
        grid.storeGriddedData(info, new float[] {1f, 2f, 3f, 4f});
        grid.done();
    }

    @Test
    void indexesTheWindowsOfOneRecordInTimeOrder() {
        String file = dir.resolve("precip.dss").toString();
        store(file, "BASIN", "01Jan2000 02:00", "01Jan2000 03:00");
        store(file, "BASIN", "01Jan2000 00:00", "01Jan2000 01:00");
        store(file, "BASIN", "01Jan2000 01:00", "01Jan2000 02:00");
        store(file, "OTHER", "31Dec1999 12:00", "02Jan2000 00:00");

        DssCatalogIndex index = new DssCatalogIndex(file, "/SHG/BASIN/PRECIPITATION///RADAR/");

        assertEquals(new HecTime("01Jan2000 00:00").value(), index.getEarliestTime().value());
        assertEquals(new HecTime("01Jan2000 03:00").value(), index.getLatestTime().value());
        HecTime from = new HecTime("01Jan2000 01:00");
        DssCatalogEntry entry = index.findEntry(from, new HecTime("01Jan2000 02:00"), from);
        assertEquals("01JAN2000:0100", entry.getPathname().dPart());
        assertEquals("01JAN2000:0200", entry.getPathname().ePart());
        assertNull(index.findEntry(new HecTime("01Jan2000 05:00"), new HecTime("01Jan2000 06:00"), from));
    }
}
