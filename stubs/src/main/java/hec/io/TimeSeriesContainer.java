/*
 * A small replacement of an outside library class (hec.io.TimeSeriesContainer), written from the
 * project's own calls; only the members the project uses.
 *
 * A plain holder of one time series: the values, their times (minutes since 31 December 1899
 * 00:00, as HecTime.value() gives them), the regular interval in minutes (0 for irregular data),
 * the units, the data type ("INST-VAL", "PER-CUM", ...), the record's pathname and the store
 * file it came from. The store (hec.heclib.dss) fills it on reading and takes it on writing.
 */
package hec.io;

import hec.heclib.util.HecTime;

public class TimeSeriesContainer {

    /** The record's pathname, /A/B/C/D/E/F/. */
    public String fullName;
    /** The store file the record belongs to. */
    public String fileName;
    /** The parameter (the pathname's C part). */
    public String parameter;
    public String units;
    /** The data type, e.g. "INST-VAL", "PER-CUM", "PER-AVER", "INST-CUM". */
    public String type;
    public double[] values;
    /** Time of each value, in minutes since 31 December 1899 00:00. */
    public int[] times;
    public int numberValues;
    /** Interval in minutes; 0 for irregular data. */
    public int interval;
    /** Decimal places to show the values with; -1 when not known. */
    public int precision = -1;
    /** Time of the first value, in minutes since 31 December 1899 00:00. */
    public int startTime;
    /** Time of the last value, in minutes since 31 December 1899 00:00. */
    public int endTime;
    /** Quality flags per value, or null. */
    public int[] quality;
    /** Extended quality flags per value, or null. */
    public int[][] quality7;

    private boolean storeAsDoubles = true;

    public TimeSeriesContainer() {
    }

    public double[] getValues() {
        return values;
    }

    public int getNumberValues() {
        return numberValues;
    }

    public String getUnits() {
        return units;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullName() {
        return fullName;
    }

    public void setName(String name) {
        this.fullName = name;
    }

    /** Sets the time of the first value; the end follows from the interval and the value count. */
    public void setStartTime(HecTime time) {
        startTime = time.value();
        endTime = startTime + interval * Math.max(0, numberValues - 1);
    }

    public boolean getStoreAsDoubles() {
        return storeAsDoubles;
    }

    public void setStoreAsDoubles(boolean storeAsDoubles) {
        this.storeAsDoubles = storeAsDoubles;
    }
}
