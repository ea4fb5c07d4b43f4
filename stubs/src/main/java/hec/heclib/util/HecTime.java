/*
 * A small replacement of an outside library class (hec.heclib.util.HecTime), written from the
 * project's own calls; only the members the project uses.
 *
 * A date and time of day, each part either defined or not. The date is a day number ("julian"):
 * day 1 is 01 January 1900, day 0 is 31 December 1899. The time of day runs from 00:00 to 24:00;
 * a time reached by arithmetic that falls on midnight is kept as 24:00 of the day before, so the
 * end of a day's period belongs to that day (minutesSinceMidnight() then gives 1440). value() is
 * the number of minutes since 31 December 1899 00:00, which the code puts into
 * TimeSeriesContainer.times; it is 0 for a time not (fully) defined.
 *
 * Text: dates are read as "01Jan2000", "1 jan 2000", "01 January 2000", "01-JAN-2000",
 * "2000-01-01" or "1/15/2000"; times as "2400", "0600", "24:00", "6:00" or "06:00:30". Full
 * strings join the two with a space, a comma or a colon ("01JAN2000:2400", "01Jan2000, 24:00").
 * date() gives "01Jan2000", time() "24:00", toString() and dateAndTime() "01Jan2000, 24:00";
 * every form written is read back by set(String).
 */
package hec.heclib.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HecTime {

    private static final int SECONDS_PER_DAY = 86400;
    private static final long BASE_EPOCH_DAY = LocalDate.of(1899, 12, 31).toEpochDay();
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    private static final Pattern DATE_DAY_MONTH_YEAR = Pattern.compile(
            "^\\s*(\\d{1,2})[\\s\\-]*([A-Za-z]{3,9})\\.?[\\s\\-,]*(\\d{4}|\\d{2}(?!\\d))");
    private static final Pattern DATE_ISO = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern DATE_SLASH = Pattern.compile("^\\s*(\\d{1,2})/(\\d{1,2})/(\\d{4})");
    private static final Pattern TIME_COLON = Pattern.compile("^(\\d{1,2}):(\\d{2})(?::(\\d{2}))?$");
    private static final Pattern TIME_DIGITS = Pattern.compile("^(\\d{1,6})$");

    /** Day number of the date, meaningful when dateDefined. */
    private int julian;
    /** Seconds since the day's midnight, 0 to 86400, meaningful when timeDefined. */
    private int secondOfDay;
    private boolean dateDefined;
    private boolean timeDefined;
    /** The granularity flag callers give; value() counts minutes whatever it is. */
    private int granularity = 1;

    /** An undefined time. */
    public HecTime() {
    }

    /** An undefined time with the granularity flag the caller names. */
    public HecTime(int granularity) {
        this.granularity = granularity;
    }

    /** A time of value minutes since 31 December 1899 00:00. */
    public HecTime(int value, int granularity) {
        this.granularity = granularity;
        set(value);
    }

    public HecTime(HecTime other) {
        set(other);
    }

    public HecTime(String dateAndTime) {
        set(dateAndTime);
    }

    public HecTime(String date, String time) {
        set(date, time);
    }

    // ------------------------------------------------------------------ state

    public boolean isDefined() {
        return dateDefined && timeDefined;
    }

    public boolean isDateDefined() {
        return dateDefined;
    }

    public void setUndefined() {
        dateDefined = false;
        timeDefined = false;
        julian = 0;
        secondOfDay = 0;
    }

    public void setTimeGranularity(int granularity) {
        this.granularity = granularity;
    }

    /** Seconds since 31 December 1899 00:00; an undefined time of day counts as 00:00. */
    private long totalSeconds() {
        return (long) julian * SECONDS_PER_DAY + (timeDefined ? secondOfDay : 0);
    }

    /** Sets both parts from a second count, midnight going to 24:00 of the day before. */
    private void setTotalSeconds(long seconds) {
        long day = Math.floorDiv(seconds, (long) SECONDS_PER_DAY);
        int sod = (int) (seconds - day * SECONDS_PER_DAY);
        if (sod == 0) {
            day -= 1;
            sod = SECONDS_PER_DAY;
        }
        julian = (int) day;
        secondOfDay = sod;
        dateDefined = true;
        timeDefined = true;
    }

    // ------------------------------------------------------------------ setters

    /** Copies the other time, defined parts and all. */
    public int set(HecTime other) {
        if (other == null) {
            setUndefined();
            return -1;
        }
        julian = other.julian;
        secondOfDay = other.secondOfDay;
        dateDefined = other.dateDefined;
        timeDefined = other.timeDefined;
        granularity = other.granularity;
        return 0;
    }

    /** Sets the time to value minutes since 31 December 1899 00:00. */
    public int set(int value) {
        setTotalSeconds(value * 60L);
        return 0;
    }

    /**
     * Reads a date with an optional time ("01Jan2000", "01JAN2000:0600", "01Jan2000, 24:00").
     * A date alone sets the time to 00:00. Returns 0, or -1 (and leaves the time undefined) when
     * the text cannot be read.
     */
    public int set(String dateAndTime) {
        if (dateAndTime == null) {
            setUndefined();
            return -1;
        }
        int[] date = new int[1];
        int end = parseDate(dateAndTime, date);
        if (end < 0) {
            setUndefined();
            return -1;
        }
        String rest = stripSeparators(dateAndTime.substring(end));
        int sod = 0;
        if (!rest.isEmpty()) {
            sod = parseTime(rest);
            if (sod < 0) {
                setUndefined();
                return -1;
            }
        }
        julian = date[0];
        secondOfDay = sod;
        dateDefined = true;
        timeDefined = true;
        return 0;
    }

    /** Reads a date and a time of day given apart. Returns 0, or -1 when either cannot be read. */
    public int set(String date, String time) {
        int a = setDate(date);
        int b = setTime(time);
        return (a < 0 || b < 0) ? -1 : 0;
    }

    /** Sets the date part only; the time of day is kept. Returns 0 or -1. */
    public int setDate(String date) {
        int[] day = new int[1];
        int end = date == null ? -1 : parseDate(date, day);
        if (end < 0 || !stripSeparators(date.substring(end)).isEmpty()) {
            dateDefined = false;
            return -1;
        }
        julian = day[0];
        dateDefined = true;
        return 0;
    }

    /** Sets the time of day only; the date is kept. Returns 0 or -1. */
    public int setTime(String time) {
        int sod = time == null ? -1 : parseTime(time.trim());
        if (sod < 0) {
            timeDefined = false;
            return -1;
        }
        secondOfDay = sod;
        timeDefined = true;
        return 0;
    }

    /** Sets the time to the computer's clock, to the second. */
    public void setCurrent() {
        setLocalDateTime(LocalDateTime.now());
    }

    private void setLocalDateTime(LocalDateTime t) {
        long day = t.toLocalDate().toEpochDay() - BASE_EPOCH_DAY;
        julian = (int) day;
        secondOfDay = t.toLocalTime().toSecondOfDay();
        dateDefined = true;
        timeDefined = true;
    }

    // ------------------------------------------------------------------ arithmetic

    private void addSeconds(long seconds) {
        if (isDefined()) {
            setTotalSeconds(totalSeconds() + seconds);
        } else if (dateDefined) {
            julian += (int) Math.floorDiv(seconds, (long) SECONDS_PER_DAY);
        }
    }

    /** Adds a number of minutes. */
    public void add(int minutes) {
        addSeconds(minutes * 60L);
    }

    public void addMinutes(int minutes) {
        addSeconds(minutes * 60L);
    }

    public void addMinutes(long minutes) {
        addSeconds(minutes * 60L);
    }

    public void addDays(int days) {
        addSeconds(days * (long) SECONDS_PER_DAY);
    }

    public void subtractMinutes(int minutes) {
        addSeconds(-minutes * 60L);
    }

    public void subtractMinutes(long minutes) {
        addSeconds(-minutes * 60L);
    }

    public void subtractHours(int hours) {
        addSeconds(-hours * 3600L);
    }

    /**
     * Takes the other time away from this one; value() then gives the difference in minutes
     * (for example 01Jan2000 06:00 less 01Jan2000 00:00 gives 360).
     */
    public void subtract(HecTime other) {
        setTotalSeconds(totalSeconds() - other.totalSeconds());
    }

    /** The number of whole intervals of the given minutes from this time to end. */
    public int computeNumberIntervals(HecTime end, int intervalMinutes) {
        return computeNumberIntervals(value(), end.value(), intervalMinutes);
    }

    /** The number of whole intervals between two minute values. */
    public static int computeNumberIntervals(int start, int end, int intervalMinutes) {
        if (intervalMinutes <= 0) {
            return 0;
        }
        return (end - start) / intervalMinutes;
    }

    // ------------------------------------------------------------------ parts

    /** Minutes since 31 December 1899 00:00; Integer.MIN_VALUE + 1 (the undefined time GridRecord tests for) while the date or the time is undefined. */
    public int value() {
        return isDefined() ? (int) getMinutes() : Integer.MIN_VALUE + 1;
    }

    /** Minutes since 31 December 1899 00:00, as a long; 0 while undefined. */
    public long getMinutes() {
        return isDefined() ? Math.floorDiv(totalSeconds(), 60L) : 0L;
    }

    /** The day number: 1 is 01 January 1900. */
    public int julian() {
        return julian;
    }

    /** Minutes since the day's midnight, 0 to 1440. */
    public int minutesSinceMidnight() {
        return timeDefined ? secondOfDay / 60 : 0;
    }

    /** The day of the year of the date, 1 to 366; 0 while undefined. */
    public int dayOfYear() {
        LocalDateTime t = getLocalDateTime();
        return t == null ? 0 : t.getDayOfYear();
    }

    /** The month of the date, 1 to 12. */
    public int month() {
        return localDate().getMonthValue();
    }

    private LocalDate localDate() {
        return LocalDate.ofEpochDay(BASE_EPOCH_DAY + julian);
    }

    /** The same instant as a LocalDateTime (24:00 becomes 00:00 of the next day); null when undefined. */
    public LocalDateTime getLocalDateTime() {
        if (!dateDefined) {
            return null;
        }
        return localDate().atStartOfDay().plus(timeDefined ? secondOfDay : 0, ChronoUnit.SECONDS);
    }

    /** Milliseconds since 1970-01-01 00:00, the time read as UTC. */
    public long getTimeInMillis() {
        LocalDateTime t = getLocalDateTime();
        return t == null ? 0L : t.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    // ------------------------------------------------------------------ comparisons

    public boolean equalTo(HecTime other) {
        if (other == null) {
            return false;
        }
        if (!isDefined() || !other.isDefined()) {
            return !isDefined() && !other.isDefined();
        }
        return totalSeconds() == other.totalSeconds();
    }

    public boolean greaterThan(HecTime other) {
        return bothDefined(other) && totalSeconds() > other.totalSeconds();
    }

    public boolean greaterThanEqualTo(HecTime other) {
        return bothDefined(other) && totalSeconds() >= other.totalSeconds();
    }

    public boolean lessThan(HecTime other) {
        return bothDefined(other) && totalSeconds() < other.totalSeconds();
    }

    public boolean lessThanEqualTo(HecTime other) {
        return bothDefined(other) && totalSeconds() <= other.totalSeconds();
    }

    private boolean bothDefined(HecTime other) {
        return other != null && isDefined() && other.isDefined();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HecTime other && equalTo(other);
    }

    @Override
    public int hashCode() {
        return isDefined() ? Long.hashCode(totalSeconds()) : 0;
    }

    // ------------------------------------------------------------------ text

    /** The date as "01Jan2000"; empty when undefined. */
    public String date() {
        return date(0);
    }

    /** The time of day as "24:00" (with ":ss" when the seconds are not zero); empty when undefined. */
    public String time() {
        if (!timeDefined) {
            return "";
        }
        int h = secondOfDay / 3600;
        int m = (secondOfDay / 60) % 60;
        int s = secondOfDay % 60;
        if (s != 0) {
            return String.format(Locale.ROOT, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ROOT, "%02d:%02d", h, m);
    }

    /** "01Jan2000, 24:00". */
    public String dateAndTime() {
        return dateAndTime(0);
    }

    /**
     * The date in the given style, a comma and the time. Styles: 0 (and any other number)
     * "01Jan2000"; 1 "01 Jan 2000"; 2 "01JAN2000"; 3 "01 JAN 2000"; 4 "01 January 2000";
     * 5 "January 01, 2000"; 6 "2000-01-01"; 7 "01 Jan 2000" with the time as "2400".
     */
    public String dateAndTime(int style) {
        if (!isDefined()) {
            return date(style) + (timeDefined ? ", " + time() : "");
        }
        if (style == 7) {
            return date(1) + ", " + time().replace(":", "");
        }
        return date(style) + ", " + time();
    }

    private String date(int style) {
        if (!dateDefined) {
            return "";
        }
        LocalDate d = localDate();
        String month = MONTHS[d.getMonthValue() - 1];
        String abbr = month.substring(0, 3);
        int day = d.getDayOfMonth();
        int year = d.getYear();
        return switch (style) {
            case 1 -> String.format(Locale.ROOT, "%02d %s %04d", day, abbr, year);
            case 2 -> String.format(Locale.ROOT, "%02d%s%04d", day, abbr.toUpperCase(Locale.ROOT), year);
            case 3 -> String.format(Locale.ROOT, "%02d %s %04d", day, abbr.toUpperCase(Locale.ROOT), year);
            case 4 -> String.format(Locale.ROOT, "%02d %s %04d", day, month, year);
            case 5 -> String.format(Locale.ROOT, "%s %02d, %04d", month, day, year);
            case 6 -> String.format(Locale.ROOT, "%04d-%02d-%02d", year, d.getMonthValue(), day);
            case 7 -> String.format(Locale.ROOT, "%02d %s %04d", day, abbr, year);
            default -> String.format(Locale.ROOT, "%02d%s%04d", day, abbr, year);
        };
    }

    @Override
    public String toString() {
        return dateAndTime();
    }

    /** The date and time in the given style of dateAndTime. */
    public String toString(int style) {
        return dateAndTime(style);
    }

    // ------------------------------------------------------------------ parsing

    private static String stripSeparators(String s) {
        int i = 0;
        while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ','
                || s.charAt(i) == ':' || s.charAt(i) == 'T')) {
            i++;
        }
        return s.substring(i).trim();
    }

    /**
     * Reads a date at the start of s into day[0]; returns the index just past it, or -1.
     */
    private static int parseDate(String s, int[] day) {
        int year;
        int month;
        int dom;
        Matcher m = DATE_DAY_MONTH_YEAR.matcher(s);
        Matcher iso = DATE_ISO.matcher(s);
        Matcher slash = DATE_SLASH.matcher(s);
        int end;
        if (m.find()) {
            dom = Integer.parseInt(m.group(1));
            month = monthOf(m.group(2));
            year = Integer.parseInt(m.group(3));
            if (m.group(3).length() == 2) {
                year += year < 50 ? 2000 : 1900;
            }
            end = m.end();
        } else if (iso.find()) {
            year = Integer.parseInt(iso.group(1));
            month = Integer.parseInt(iso.group(2));
            dom = Integer.parseInt(iso.group(3));
            end = iso.end();
        } else if (slash.find()) {
            month = Integer.parseInt(slash.group(1));
            dom = Integer.parseInt(slash.group(2));
            year = Integer.parseInt(slash.group(3));
            end = slash.end();
        } else {
            return -1;
        }
        if (month < 1 || month > 12 || dom < 1 || dom > LocalDate.of(year, month, 1).lengthOfMonth()) {
            return -1;
        }
        day[0] = (int) (LocalDate.of(year, month, dom).toEpochDay() - BASE_EPOCH_DAY);
        return end;
    }

    private static int monthOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < MONTHS.length; i++) {
            String full = MONTHS[i].toLowerCase(Locale.ROOT);
            if (n.equals(full) || (n.length() >= 3 && full.startsWith(n))) {
                return i + 1;
            }
        }
        if (n.equals("sept")) {
            return 9;
        }
        return -1;
    }

    /** Reads "2400", "0600", "24:00", "6:00" or "06:00:30"; returns seconds of the day or -1. */
    private static int parseTime(String s) {
        int h;
        int m;
        int sec = 0;
        Matcher c = TIME_COLON.matcher(s);
        Matcher d = TIME_DIGITS.matcher(s);
        if (c.matches()) {
            h = Integer.parseInt(c.group(1));
            m = Integer.parseInt(c.group(2));
            if (c.group(3) != null) {
                sec = Integer.parseInt(c.group(3));
            }
        } else if (d.matches()) {
            String digits = d.group(1);
            int v = Integer.parseInt(digits);
            if (digits.length() <= 2) {
                h = v;
                m = 0;
            } else if (digits.length() <= 4) {
                h = v / 100;
                m = v % 100;
            } else {
                h = v / 10000;
                m = (v / 100) % 100;
                sec = v % 100;
            }
        } else {
            return -1;
        }
        if (h > 24 || m > 59 || sec > 59 || (h == 24 && (m > 0 || sec > 0))) {
            return -1;
        }
        return h * 3600 + m * 60 + sec;
    }
}
