package hms.io;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import hec.heclib.util.HecTime;
import hms.util.TimeConverter;

/**
 * HecTime and ZonedDateTime for the results files. A HecTime carries no zone; it is taken as UTC
 * both ways, so a time written and read back is the same.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static ZonedDateTime toZonedDateTime(HecTime time) {
        LocalDateTime local = time.getLocalDateTime();
        return local == null ? null : local.atZone(ZoneOffset.UTC);
    }

    public static HecTime toHecTime(ZonedDateTime time) {
        return TimeConverter.toHecTime(time == null ? null
                : time.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
    }
}
