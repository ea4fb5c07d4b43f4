package hms.fileutil;

import java.time.LocalDateTime;

import hms.util.Formatter;

/** Date and time text for messages. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(LocalDateTime time) {
        return Formatter.formatDateTime(time);
    }
}
