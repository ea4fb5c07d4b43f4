package hms.util;

import java.time.LocalDateTime;

import hec.heclib.util.HecTime;

/**
 * Date and time text for messages and fields, in the form the data store writes
 * ("01Jan2000, 24:00": midnight is the end of the day before).
 */
public final class Formatter {

    private Formatter() {
    }

    public static String formatDateTime(LocalDateTime time) {
        return TimeConverter.toHecTime(time).dateAndTime();
    }

    public static String formatName(LocalDateTime time) {
        return formatDateTime(time);
    }

    public static String format(LocalDateTime time) {
        return formatDateTime(time);
    }

    public static String format(HecTime time) {
        return time.dateAndTime();
    }

    /** Minutes since the day's midnight (0 to 1439). */
    public static int minuteOfDay(LocalDateTime time) {
        return time.getHour() * 60 + time.getMinute();
    }
}
