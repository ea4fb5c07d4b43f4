package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A regular series written to the store reads back with the same values. It is written as the
 * compute's series buffer writes a window (TimeSeriesBuffer.writeBlock) and read as a gage reads
 * a time window (DataGage) and as a gage reads a whole record named by the container
 * (DataGage.writeContainerValues). The series crosses a month, so it is kept in two monthly
 * blocks; the window read pads with missing values where nothing is stored.
 */
class DssTimeSeriesTest {

    private static final double M = -3.4028234663852886E38;
    private static final String PATH = "/ /GAGE 1/FLOW/ /1HOUR/GAGE/";

    @TempDir
    Path dir;

    @Test
    void seriesWrittenToStoreReadsBackWithSameValues() {
        String file = dir.resolve("gages.dss").toString();
        double[] values = {10.25, 11.5, M, 13.125, 14.0, 15.75};
        HmsTimeSeries writer = new HmsTimeSeries();
        writer.setDSSFileName(file);
        writer.setPathname(PATH);
        writer.setInterval(60);
        writer.setStartTime(new HecTime("31Jan2000", "22:00"));
        writer.setEndTime(new HecTime("01Feb2000", "03:00"));
        writer.setStoreDoubles(true);
        writer.setUnits("CFS");
        writer.setType("INST-VAL");
        assertEquals(0, writer.write(values, values.length, true));

        HecDSSUtilities utilities = new HecDSSUtilities();
        utilities.setDSSFileName(file);
        assertArrayEquals(new String[] {"//GAGE 1/FLOW/01JAN2000/1HOUR/GAGE/", "//GAGE 1/FLOW/01FEB2000/1HOUR/GAGE/"},
                utilities.getCatalog(true, "/*/GAGE 1/FLOW/*/1HOUR*/*/"));

        HmsTimeSeries reader = new HmsTimeSeries();
        reader.setDSSFileName(file, true);
        reader.setPathname(PATH);
        reader.setStartTime(new HecTime("31Jan2000", "21:00"));
        reader.setEndTime(new HecTime("01Feb2000", "04:00"));
        reader.resetArrayTime();
        TimeSeriesContainer window = new TimeSeriesContainer();
        assertEquals(8, reader.read(window, false));
        assertArrayEquals(new double[] {M, 10.25, 11.5, M, 13.125, 14.0, 15.75, M}, window.values);
        assertEquals(new HecTime("31Jan2000", "21:00").value(), window.times[0]);
        assertEquals("CFS", window.units);
        assertEquals("INST-VAL", window.type);

        TimeSeriesContainer whole = new TimeSeriesContainer();
        whole.setName(PATH);
        HecTimeSeries named = new HecTimeSeries();
        named.setDSSFileName(file);
        assertEquals(6, named.read(whole, true));
        assertArrayEquals(values, whole.values);
        assertEquals(new HecTime("31Jan2000", "22:00").value(), whole.startTime);
    }
}
