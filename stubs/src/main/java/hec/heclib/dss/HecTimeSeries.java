/*
 * A small replacement of an outside library class (hec.heclib.dss.HecTimeSeries), written from the
 * project's own calls; only the members the project uses. The project's own series classes
 * (HmsTimeSeries and its kind) extend it, so it also carries the members they are called with:
 * pathname parts, time window, interval, units and type, read, write, reset and close.
 *
 * A regular time series in a store file (see DssStore), kept in blocks as HecTimeSeriesBase
 * describes. The series is named by a pathname whose D part is ignored (any block); its E part
 * gives the interval. Reads fill a TimeSeriesContainer for the time window set by setStartTime
 * and setEndTime, or for all stored values when no window is set.
 *
 * Read status: the number of values read when the window holds stored values (missing values
 * included); -1 when records cover the window but every value in it is missing; -2 when no record
 * covers it; -3 when the series cannot be read (no file, no pathname, no regular interval).
 * Write status: 0, or negative when nothing could be written.
 */
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;
import hec.io.TimeSeriesContainer;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HecTimeSeries extends HecTimeSeriesBase {

    private final DSSPathname path = new DSSPathname();
    private final HecTime startTime = new HecTime();
    private final HecTime endTime = new HecTime();
    private int interval;
    private String units = "";
    private String type = "";
    private int precision = -1;
    private boolean storeDoubles;
    /** Precision and storage of the values the last read found. */
    private int readPrecision = -1;
    private boolean readDoubles;
    /** Times of the current window, computed from start, end and interval; reset clears them. */
    private long[] arrayTime;

    public HecTimeSeries() {
    }

    // ------------------------------------------------------------------ pathname

    /** Names the series; the interval follows the E part. */
    public void setPathname(String pathname) {
        if (pathname == null || path.setPathname(pathname) < 0) {
            path.setPathname("///////");
        }
        int fromE = getIntervalFromEPart(path.ePart());
        if (fromE > 0) {
            interval = fromE;
        }
        arrayTime = null;
    }

    public String pathname() {
        return path.pathname();
    }

    /** The pathname with the D part of the block the window starts in (as stored). */
    public String getCurrentPathname() {
        DSSPathname p = new DSSPathname(path.pathname());
        if (startTime.isDefined() && interval > 0) {
            p.setDPart(dPartOf(blockDay(alignUp(startTime.value(), interval), interval)));
        }
        return p.pathname();
    }

    public String aPart() {
        return path.aPart();
    }

    public String bPart() {
        return path.bPart();
    }

    public String cPart() {
        return path.cPart();
    }

    public String dPart() {
        return path.dPart();
    }

    public String ePart() {
        return path.ePart();
    }

    public String fPart() {
        return path.fPart();
    }

    public void setAPart(String part) {
        path.setAPart(part);
    }

    public void setBPart(String part) {
        path.setBPart(part);
    }

    public void setCPart(String part) {
        path.setCPart(part);
    }

    public void setDPart(String part) {
        path.setDPart(part);
    }

    /** Sets the E part; the interval follows it. */
    public void setEPart(String part) {
        path.setEPart(part);
        int fromE = getIntervalFromEPart(part);
        if (fromE > 0) {
            interval = fromE;
        }
        arrayTime = null;
    }

    public void setFPart(String part) {
        path.setFPart(part);
    }

    // ------------------------------------------------------------------ window and settings

    public void setStartTime(HecTime time) {
        startTime.set(time);
        arrayTime = null;
    }

    public void setEndTime(HecTime time) {
        endTime.set(time);
        arrayTime = null;
    }

    public HecTime startTime() {
        return new HecTime(startTime);
    }

    public HecTime endTime() {
        return new HecTime(endTime);
    }

    /** Sets the interval in minutes, and the E part that names it. */
    public void setInterval(int minutes) {
        interval = minutes;
        path.setEPart(getEPartFromInterval(minutes));
        arrayTime = null;
    }

    public int interval() {
        return interval;
    }

    /** Recomputes the times of the window from the start, end and interval on the next use. */
    public void resetArrayTime() {
        arrayTime = null;
    }

    /** Forgets what the last read found (units, type, window times); file and pathname stay. */
    public void reset() {
        arrayTime = null;
        units = "";
        type = "";
        readPrecision = -1;
    }

    /** Forgets everything but the file: pathname, window, interval, units and type. */
    public void clear() {
        reset();
        path.setPathname("///////");
        startTime.setUndefined();
        endTime.setUndefined();
        interval = 0;
    }

    public void setUnits(String units) {
        this.units = units == null ? "" : units;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** True to store values as doubles; otherwise they are stored as floats. */
    public void setStoreDoubles(boolean storeDoubles) {
        this.storeDoubles = storeDoubles;
    }

    /** The kind of record the pathname names (DssStore.TIME_SERIES, ...), or 0 when there is none. */
    public int recordType() {
        for (String stored : recordsOf(blankD(path.pathname()))) {
            return store().kind(stored);
        }
        return 0;
    }

    // ------------------------------------------------------------------ reading

    private long[] window() {
        if (arrayTime == null && startTime.isDefined() && endTime.isDefined() && interval > 0) {
            long first = alignUp(startTime.value(), interval);
            long last = alignDown(endTime.value(), interval);
            int n = last < first ? 0 : (int) ((last - first) / interval + 1);
            arrayTime = new long[n];
            for (int i = 0; i < n; i++) {
                arrayTime[i] = first + (long) i * interval;
            }
        }
        return arrayTime;
    }

    private static String blankD(String pathname) {
        DSSPathname p = new DSSPathname(pathname);
        p.setDPart("");
        return p.pathname();
    }

    private static boolean isBlank(DSSPathname p) {
        return (p.aPart() + p.bPart() + p.cPart() + p.ePart() + p.fPart()).isBlank();
    }

    /** The values read, their first time, and what the status of the read is. */
    private record Found(long first, double[] values, int status) {
    }

    /** Reads the window (or everything) of the named series; values null when nothing was found. */
    private Found readValues(String pathname) {
        DSSPathname p = new DSSPathname(pathname);
        int step = getIntervalFromEPart(p.ePart());
        if (step <= 0) {
            step = interval;
            p.setEPart(getEPartFromInterval(step));
        }
        if (!hasFile() || isBlank(p) || step <= 0) {
            return new Found(0, null, -3);
        }
        if (step != interval) {
            interval = step;
            arrayTime = null;
        }
        long[] times = window();
        boolean whole = times == null;
        if (!whole && times.length == 0) {
            return new Found(0, null, -2);
        }
        // the blocks of the window, or every stored block when there is no window
        List<Block> blocks = new ArrayList<>();
        try {
            DssStore s = store();
            if (whole) {
                for (String stored : recordsOf(blankD(p.pathname()))) {
                    if (s.kind(stored) == DssStore.TIME_SERIES) {
                        blocks.add(Block.fromBytes(s.read(stored)));
                    }
                }
            } else {
                long last = times[times.length - 1];
                for (LocalDate day = blockDay(times[0], step); minutesOf(day) < last;
                        day = nextBlockDay(day, step)) {
                    p.setDPart(dPartOf(day));
                    if (s.kind(p.pathname()) == DssStore.TIME_SERIES) {
                        blocks.add(Block.fromBytes(s.read(p.pathname())));
                    }
                }
            }
        } catch (IOException e) {
            return new Found(0, null, -3);
        }
        long first;
        int count;
        if (whole) {
            long lo = Long.MAX_VALUE;
            long hi = Long.MIN_VALUE;
            for (Block b : blocks) {
                if (b.interval == step && b.values.length > 0) {
                    lo = Math.min(lo, b.first);
                    hi = Math.max(hi, b.last());
                }
            }
            if (lo > hi) {
                return new Found(0, null, -2);
            }
            first = lo;
            count = (int) ((hi - lo) / step + 1);
        } else {
            first = times[0];
            count = times.length;
        }
        double[] values = new double[count];
        Arrays.fill(values, MISSING);
        boolean covered = false;
        boolean anyValue = false;
        units = "";
        type = "";
        for (Block b : blocks) {
            if (b.interval != step) {
                continue;
            }
            long lo = Math.max(first, b.first);
            long hi = Math.min(first + (long) (count - 1) * step, b.last());
            if (lo > hi) {
                continue;
            }
            if (!covered) {
                units = b.units;
                type = b.type;
                readPrecision = b.precision;
                readDoubles = b.doubles;
            }
            covered = true;
            for (long t = lo; t <= hi; t += step) {
                double v = b.values[(int) ((t - b.first) / step)];
                values[(int) ((t - first) / step)] = v;
                if (v != MISSING) {
                    anyValue = true;
                }
            }
        }
        if (!covered) {
            return new Found(0, null, -2);
        }
        return new Found(first, values, anyValue ? count : -1);
    }

    /**
     * Reads the series into the container: its values, times, interval, units, type, pathname and
     * file. The pathname set on this series is read, or the container's name when none is set.
     * With trim true, or when no window is set, missing values before the first and after the
     * last stored value are left out. When nothing is found the values stay null and the units
     * and type are empty.
     */
    public int read(TimeSeriesContainer container, boolean trim) {
        String name = path.pathname();
        if (isBlank(path) && container.fullName != null) {
            name = container.fullName;
        }
        Found found = readValues(name);
        container.units = units;
        container.type = type;
        container.fileName = DSSFileName();
        container.parameter = new DSSPathname(name).cPart();
        container.interval = interval;
        container.quality = null;
        container.quality7 = null;
        if (found.values() == null) {
            container.fullName = new DSSPathname(name).pathname();
            container.values = null;
            container.times = null;
            container.numberValues = 0;
            return found.status();
        }
        double[] values = found.values();
        long first = found.first();
        if (trim || window() == null) {
            int lo = 0;
            int hi = values.length - 1;
            while (lo <= hi && values[lo] == MISSING) {
                lo++;
            }
            while (hi >= lo && values[hi] == MISSING) {
                hi--;
            }
            if (lo <= hi) {
                values = Arrays.copyOfRange(values, lo, hi + 1);
                first += (long) lo * interval;
            }
        }
        int n = values.length;
        container.values = values;
        container.numberValues = n;
        container.times = new int[n];
        for (int i = 0; i < n; i++) {
            container.times[i] = (int) (first + (long) i * interval);
        }
        container.startTime = container.times[0];
        container.endTime = container.times[n - 1];
        container.precision = readPrecision;
        container.setStoreAsDoubles(readDoubles);
        DSSPathname full = new DSSPathname(name);
        full.setDPart(dPartOf(blockDay(first, interval)));
        container.fullName = full.pathname();
        return found.status() > 0 ? n : found.status();
    }

    /** Reads the values of the window into the container's array; the status as for read(container, trim). */
    public int read(doubleArrayContainer container) {
        Found found = readValues(path.pathname());
        if (found.values() == null) {
            container.array = new double[0];
            container.length = 0;
            return found.status();
        }
        container.array = found.values();
        container.length = found.values().length;
        return found.status();
    }

    // ------------------------------------------------------------------ writing

    /**
     * Writes the container's values under its name (or this series' pathname when it has none), at
     * the container's times, or from its start time on at its interval. Units and type are the
     * container's, or this series' when the container has none.
     */
    public int write(TimeSeriesContainer container) {
        String name = container.fullName;
        if (name == null || name.isBlank() || new DSSPathname(name).pathname().equals("///////")) {
            name = path.pathname();
        }
        DSSPathname p = new DSSPathname(name);
        int step = getIntervalFromEPart(p.ePart());
        if (step <= 0) {
            step = container.interval > 0 ? container.interval : interval;
            p.setEPart(getEPartFromInterval(step));
        }
        int n = Math.min(container.numberValues, container.values == null ? 0 : container.values.length);
        long[] times = new long[n];
        boolean haveTimes = container.times != null && container.times.length >= n;
        for (int i = 0; i < n; i++) {
            times[i] = haveTimes ? container.times[i] : container.startTime + (long) i * step;
        }
        String u = container.units != null ? container.units : units;
        String t = container.type != null ? container.type : type;
        int prec = container.precision >= 0 ? container.precision : precision;
        boolean doubles = storeDoubles || container.getStoreAsDoubles();
        return writeValues(p.pathname(), step, times, container.values, u, t, prec, doubles, true);
    }

    /**
     * Writes count values from the start time on, at the interval, under this series' pathname,
     * with its units and type. With replaceMissing false a missing value leaves the stored value.
     */
    public int write(double[] values, int count, boolean replaceMissing) {
        // a window that ends before it starts holds no times to write
        if (!startTime.isDefined() || interval <= 0 || (endTime.isDefined() && endTime.lessThan(startTime))) {
            return -2;
        }
        int n = Math.min(count, values == null ? 0 : values.length);
        long first = alignUp(startTime.value(), interval);
        long[] times = new long[n];
        for (int i = 0; i < n; i++) {
            times[i] = first + (long) i * interval;
        }
        return writeValues(path.pathname(), interval, times, values, units, type, precision,
                storeDoubles, replaceMissing);
    }

    private int writeValues(String pathname, int step, long[] times, double[] values, String u,
            String t, int prec, boolean doubles, boolean replaceMissing) {
        DSSPathname p = new DSSPathname(pathname);
        if (DSSFileName().isEmpty()) {
            return -1;
        }
        if (isBlank(p) || step <= 0) {
            return -2;
        }
        Map<LocalDate, Block> blocks = new LinkedHashMap<>();
        DssStore s = store();
        try {
            for (int i = 0; i < times.length; i++) {
                if (Math.floorMod(times[i], (long) step) != 0) {
                    continue; // not a time of this interval
                }
                LocalDate day = blockDay(times[i], step);
                Block b = blocks.get(day);
                if (b == null) {
                    p.setDPart(dPartOf(day));
                    byte[] old = s.kind(p.pathname()) == DssStore.TIME_SERIES ? s.read(p.pathname()) : null;
                    b = old == null ? null : Block.fromBytes(old);
                    if (b == null || b.interval != step) {
                        b = Block.empty(day, step);
                    }
                    blocks.put(day, b);
                }
                double v = values[i];
                if (v != MISSING || replaceMissing) {
                    b.values[(int) ((times[i] - b.first) / step)] = v;
                }
            }
            for (Map.Entry<LocalDate, Block> e : blocks.entrySet()) {
                Block b = e.getValue();
                b.units = u;
                b.type = t;
                b.precision = prec;
                b.doubles = doubles;
                p.setDPart(dPartOf(e.getKey()));
                s.write(p.pathname(), DssStore.TIME_SERIES, b.toBytes());
            }
        } catch (IOException e) {
            return -3;
        }
        return 0;
    }
}
