/*
 * A small replacement of an outside library class (hec.heclib.dss.HecTimeSeriesBase), written from
 * the project's own calls; only the members the project uses, plus the block layout that
 * HecTimeSeries stores regular time series in.
 *
 * Intervals and E parts: an E part names a regular interval ("15MIN", "1HOUR", "6HOUR", "1DAY",
 * "1WEEK", "1MON", "1YEAR"); the interval is counted in minutes (a month as 30 days, a year as
 * 365). Irregular E parts ("IR-MONTH") and unknown text give 0.
 *
 * Blocks: a regular series is kept in records of one block of time each, named by the series'
 * pathname with the block's first day as D part ("01JAN2000"). Intervals under 15 minutes are
 * kept per day, under a day per month, under a week per year, under a year per decade, and longer
 * per century. Times are minutes since 31 December 1899 00:00 (HecTime.value()); a value's time is
 * the end of its interval, so values fall on multiples of the interval and a block holds the
 * times after its start up to and including its end (a value at 24:00 of the last day belongs to
 * that day's block).
 */
package hec.heclib.dss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HecTimeSeriesBase extends HecDataManager {

    /** The value that marks a missing value. */
    public static final double MISSING = -3.4028234663852886E38;

    private static final long BASE_DAY = LocalDate.of(1899, 12, 31).toEpochDay();
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
            "AUG", "SEP", "OCT", "NOV", "DEC"};
    private static final Pattern E_PART = Pattern.compile(
            "(\\d+)\\s*(MIN|MINS|MINUTE|MINUTES|HOUR|HOURS|DAY|DAYS|WEEK|WEEKS|MON|MONTH|MONTHS|YEAR|YEARS)");

    public HecTimeSeriesBase() {
    }

    /** The E part naming an interval of the given minutes; empty for none. */
    public static String getEPartFromInterval(int minutes) {
        if (minutes <= 0) {
            return "";
        }
        if (minutes == 525600) {
            return "1YEAR";
        }
        if (minutes == 43200) {
            return "1MON";
        }
        if (minutes == 10080) {
            return "1WEEK";
        }
        if (minutes % 1440 == 0) {
            return (minutes / 1440) + "DAY";
        }
        if (minutes % 60 == 0) {
            return (minutes / 60) + "HOUR";
        }
        return minutes + "MIN";
    }

    /** The interval in minutes an E part names; 0 for irregular or unknown E parts. */
    public static int getIntervalFromEPart(String ePart) {
        if (ePart == null) {
            return 0;
        }
        String e = ePart.trim().toUpperCase(Locale.ROOT);
        if (e.equals("SEMI-MONTH")) {
            return 21600;
        }
        if (e.equals("TRI-MONTH")) {
            return 14400;
        }
        Matcher m = E_PART.matcher(e);
        if (!m.matches()) {
            return 0;
        }
        int n = Integer.parseInt(m.group(1));
        String unit = m.group(2);
        if (unit.startsWith("MIN")) {
            return n;
        } else if (unit.startsWith("HOUR")) {
            return n * 60;
        } else if (unit.startsWith("DAY")) {
            return n * 1440;
        } else if (unit.startsWith("WEEK")) {
            return n * 10080;
        } else if (unit.startsWith("MON")) {
            return n * 43200;
        }
        return n * 525600;
    }

    // ------------------------------------------------------------------ blocks

    /** The first day of the block that holds a value at the given time. */
    static LocalDate blockDay(long time, int interval) {
        LocalDate d = LocalDate.ofEpochDay(BASE_DAY + Math.floorDiv(time - 1, 1440L));
        if (interval < 15) {
            return d;
        }
        if (interval < 1440) {
            return d.withDayOfMonth(1);
        }
        if (interval < 10080) {
            return d.withDayOfYear(1);
        }
        int y = d.getYear();
        if (interval < 525600) {
            return LocalDate.of(y - Math.floorMod(y, 10), 1, 1);
        }
        return LocalDate.of(y - Math.floorMod(y, 100), 1, 1);
    }

    /** The first day of the block after the one starting on the given day. */
    static LocalDate nextBlockDay(LocalDate day, int interval) {
        if (interval < 15) {
            return day.plusDays(1);
        }
        if (interval < 1440) {
            return day.plusMonths(1);
        }
        if (interval < 10080) {
            return day.plusYears(1);
        }
        if (interval < 525600) {
            return day.plusYears(10);
        }
        return day.plusYears(100);
    }

    /** Minutes since 31 December 1899 00:00 of a day's midnight. */
    static long minutesOf(LocalDate day) {
        return (day.toEpochDay() - BASE_DAY) * 1440L;
    }

    /** A day as a D part: "01JAN2000". */
    static String dPartOf(LocalDate day) {
        return String.format(Locale.ROOT, "%02d%s%04d", day.getDayOfMonth(),
                MONTHS[day.getMonthValue() - 1], day.getYear());
    }

    /** The first multiple of the interval at or after the time. */
    static long alignUp(long time, int interval) {
        return Math.floorDiv(time + interval - 1, (long) interval) * interval;
    }

    /** The last multiple of the interval at or before the time. */
    static long alignDown(long time, int interval) {
        return Math.floorDiv(time, (long) interval) * interval;
    }

    /** One stored block of a regular series: its values from the time first on, one per interval. */
    static final class Block {
        String units = "";
        String type = "";
        int interval;
        long first;
        int precision = -1;
        boolean doubles;
        double[] values;

        /** An empty block (all values missing) of the block starting on the given day. */
        static Block empty(LocalDate day, int interval) {
            Block b = new Block();
            b.interval = interval;
            long start = minutesOf(day);
            long end = minutesOf(nextBlockDay(day, interval));
            b.first = alignDown(start, interval) + interval;
            int count = (int) ((alignDown(end, interval) - b.first) / interval + 1);
            b.values = new double[Math.max(0, count)];
            Arrays.fill(b.values, MISSING);
            return b;
        }

        long last() {
            return first + (long) (values.length - 1) * interval;
        }

        byte[] toBytes() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(values.length * 8 + 64);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(units == null ? "" : units);
            out.writeUTF(type == null ? "" : type);
            out.writeInt(interval);
            out.writeLong(first);
            out.writeInt(precision);
            out.writeBoolean(doubles);
            out.writeInt(values.length);
            for (double v : values) {
                if (doubles) {
                    out.writeDouble(v);
                } else {
                    out.writeFloat((float) v); // the missing value is -Float.MAX_VALUE, kept exactly
                }
            }
            out.flush();
            return bytes.toByteArray();
        }

        static Block fromBytes(byte[] payload) throws IOException {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
            Block b = new Block();
            b.units = in.readUTF();
            b.type = in.readUTF();
            b.interval = in.readInt();
            b.first = in.readLong();
            b.precision = in.readInt();
            b.doubles = in.readBoolean();
            b.values = new double[in.readInt()];
            for (int i = 0; i < b.values.length; i++) {
                if (b.doubles) {
                    b.values[i] = in.readDouble();
                } else {
                    b.values[i] = in.readFloat();
                }
            }
            return b;
        }
    }
}
