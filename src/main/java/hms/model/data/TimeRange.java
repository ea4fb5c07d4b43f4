package hms.model.data;

import hec.heclib.util.HecTime;

/** A start and an end time, as a selection of a gage's data. */
public class TimeRange {

    public final HecTime start;

    public final HecTime end;

    public TimeRange(HecTime start, HecTime end) {
        this.start = new HecTime(start);
        this.end = new HecTime(end);
    }
}
