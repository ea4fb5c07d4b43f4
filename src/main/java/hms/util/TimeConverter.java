package hms.util;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import hec.heclib.util.HecTime;

/** Turns the java.time values of the newer code into the HecTime the data store reads. */
public final class TimeConverter {

    /** The day HecTime counts its minutes from. */
    private static final LocalDateTime HEC_BASE = LocalDateTime.of(1899, 12, 31, 0, 0);

    private TimeConverter() {
    }

    /** The same date and time as a HecTime, to the minute; null stays null. */
    public static HecTime toHecTime(LocalDateTime time) {
        HecTime result = new HecTime();
        if (time != null) {
            result.set((int) ChronoUnit.MINUTES.between(HEC_BASE, time));
        }
        return result;
    }
}
