package hms.grid.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid reader takes each store grid a wildcard pathname selects as one band, in time order
 * whatever order they were written in, and reads a band's cells back as stored; the header of
 * one named grid gives its largest value.
 */
class DssGridReaderTest {

    @TempDir
    Path dir;

    private static void store(String file, String b, String start, String end, float[] cells) {
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(file);
        grid.setPathname("/SHG/" + b + "/PRECIPITATION///RADAR/");
        grid.setGriddedTimeWindow(new HecTime(start), new HecTime(end));
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(10, 20, 2, 2, 2000f);
        info.setDataUnits("MM");
        info.setDataType(1); // PER-CUM
        info.setGridTimes(new HecTime(start), new HecTime(end));
        grid.storeGriddedData(info, cells);
        grid.done();
    }

    @Test
    void readsSelectedGridsAsBandsInTimeOrder() throws Exception {
        String file = dir.resolve("precip.dss").toString();
        store(file, "BASIN", "02Jan2000 00:00", "02Jan2000 01:00", new float[] {5f, 6f, 7f, 8f});
        store(file, "BASIN", "01Jan2000 23:00", "02Jan2000 00:00", new float[] {1f, 2f, 3f, 4f});
        store(file, "OTHER", "01Jan2000 23:00", "02Jan2000 00:00", new float[] {9f, 9f, 9f, 9f});

        DssGridReader reader = DssGridReader.openDss(file, "/SHG/BASIN/PRECIPITATION/*/*/RADAR/");
        assertEquals(2, reader.getBandCount());
        assertArrayEquals(new float[] {1f, 2f, 3f, 4f}, reader.getFloatBand(1));
        assertArrayEquals(new float[] {5f, 6f, 7f, 8f}, reader.getFloatBand(2));
        assertEquals(8f, reader.valueAt(2, 3));
        reader.close();

        DssGridReader one = DssGridReader.openDss(file,
                "/SHG/BASIN/PRECIPITATION/01JAN2000:2300/01JAN2000:2400/RADAR/");
        assertEquals(4.0, one.getMaxValue2());
        one.close();
    }
}
