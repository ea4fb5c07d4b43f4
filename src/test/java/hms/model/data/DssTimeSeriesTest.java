package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;

import hms.model.ModelException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A series written to the store through the compute's series buffer (TimeSeriesBuffer.writeValues,
 * then writeBlock) reads back through a buffer (readAll) with the same values. The series crosses
 * a month, so the store keeps it in two monthly blocks. Read into a record of the other unit
 * system, the values are converted from the stored units; stored units the store does not know
 * stop the read.
 */
class DssTimeSeriesTest {

    private static final double M = -3.4028234663852886E38;
    private static final String PATH = "/ /GAGE 1/FLOW/ /1HOUR/GAGE/";
    private static final double CFS_PER_CMS = 35.3146667;

    @TempDir
    Path dir;

    /** A record of six hourly values from 22:00 on 31 Jan 2000, stored in the file under PATH. */
    private TimeSeriesRecord record(String file, int unitSystem, String siUnits, String englishUnits) {
        TimeSeriesRecord record = new TimeSeriesRecord(DssDataType.INST_VAL, unitSystem,
                new MeasuredValue(siUnits, englishUnits, CFS_PER_CMS));
        record.setTimeWindow(new HecTime("31Jan2000", "22:00"), new HecTime("01Feb2000", "03:00"), 60);
        record.getTimeSeries().setDSSFileName(file);
        record.getTimeSeries().setPathname(PATH);
        return record;
    }

    private void write(String file, String englishUnits, double[] values) {
        TimeSeriesRecord written = record(file, 1, "M3/S", englishUnits);
        TimeSeriesBuffer buffer = new TimeSeriesBuffer(written);
        buffer.writeValues(values);
        buffer.writeBlock(written.getOutputUnitSystem());
    }

    @Test
    void seriesWrittenThroughBufferReadsBackWithSameValues() {
        String file = dir.resolve("flows.dss").toString();
        double[] values = {10.25, 11.5, M, 13.125, 14.0, 15.75};
        write(file, "CFS", values);

        HecDSSUtilities utilities = new HecDSSUtilities();
        utilities.setDSSFileName(file);
        assertArrayEquals(new String[] {"//GAGE 1/FLOW/01JAN2000/1HOUR/GAGE/", "//GAGE 1/FLOW/01FEB2000/1HOUR/GAGE/"},
                utilities.getCatalog(true, "/*/GAGE 1/FLOW/*/1HOUR*/*/"));

        assertArrayEquals(values, new TimeSeriesBuffer(record(file, 1, "M3/S", "CFS")).readAll());
    }

    @Test
    void readIntoMetricRecordConvertsFromStoredUnits() {
        String file = dir.resolve("flows.dss").toString();
        write(file, "CFS", new double[] {CFS_PER_CMS, 2 * CFS_PER_CMS, 0, 3 * CFS_PER_CMS, 4 * CFS_PER_CMS, 5 * CFS_PER_CMS});

        double[] read = new TimeSeriesBuffer(record(file, 2, "M3/S", "CFS")).readAll();
        assertArrayEquals(new double[] {1, 2, 0, 3, 4, 5}, read, 1e-9);
    }

    @Test
    void storedValuesInUnknownUnitsStopTheRead() {
        String file = dir.resolve("flows.dss").toString();
        write(file, "", new double[] {1, 2, 3, 4, 5, 6});

        TimeSeriesBuffer buffer = new TimeSeriesBuffer(record(file, 1, "M3/S", "CFS"));
        assertThrows(ModelException.class, buffer::readAll);
    }
}
