package hms.util;

import java.time.LocalDateTime;

import hec.heclib.util.HecTime;

/** The HecTime of a LocalDateTime, for the grid store calls. */
public final class HecTimeUtil {

    private HecTimeUtil() {
    }

    public static HecTime toHecTime(LocalDateTime time) {
        return TimeConverter.toHecTime(time);
    }
}
