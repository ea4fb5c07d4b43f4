/*
 * A small replacement of an outside library class (hec.hecmath.TimeSeriesMath), written from the
 * project's own calls; only the members the project uses.
 *
 * Computations on one time series (a hec.io.TimeSeriesContainer). transformTimeSeries puts the
 * series onto the times of a template series:
 *   "INT" the value at each template time: linear between the points of instantaneous data, the
 *         value of the period holding the time for period-average data, the amount in the
 *         template interval ending there for period-cumulative data;
 *   "AVE" the time-weighted average over each template interval (the interval ending at the
 *         template time), or the amount in it for cumulative data;
 *   "ACC" the amount in each template interval: period-cumulative amounts prorated by overlap,
 *         or the rise of instantaneous-cumulative totals, or the integral of other data;
 *   "ITG" the integral over each template interval, with time in hours (cumulative data gives
 *         its amount).
 * Times are minutes since 31 December 1899 00:00 (HecTime.value()). A period value stands for
 * the interval that ends at its time. A missing value is -3.4028234663852886E38 (or NaN).
 */
package hec.hecmath;

import hec.io.TimeSeriesContainer;

public class TimeSeriesMath extends HecMath {

    private static final double MISSING = -3.4028234663852886E38;

    private TimeSeriesContainer data;

    public TimeSeriesMath() {
    }

    public TimeSeriesMath(TimeSeriesContainer data) {
        this.data = data;
    }

    public void setData(TimeSeriesContainer data) {
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }

    /**
     * Puts this series onto the template's times. With functionOfType true the method follows
     * this series' data type; with false the data is taken as instantaneous values. Every
     * template interval needs full coverage by valid data for AVE, ACC and ITG.
     */
    public HecMath transformTimeSeries(TimeSeriesMath template, String method, boolean functionOfType)
            throws HecMathException {
        return transformTimeSeries(template, method, functionOfType, 100.0);
    }

    /**
     * As above; minPercentValid is the share (percent) of each template interval that valid data
     * must cover for AVE, ACC and ITG to give a value. 0 asks only for some valid data.
     */
    public HecMath transformTimeSeries(TimeSeriesMath template, String method, boolean functionOfType,
            double minPercentValid) throws HecMathException {
        if (template == null || template.data == null) {
            throw new HecMathException("No template series");
        }
        Series src = new Series(data, functionOfType);
        int[] t = timesOf(template.data);
        int n = t.length;
        if (n == 0) {
            throw new HecMathException("The template series has no times");
        }
        double[] out = new double[n];
        String op = method == null ? "" : method.trim().toUpperCase();
        int dt = template.data.interval > 0 ? template.data.interval : (n > 1 ? t[1] - t[0] : 0);
        String resultType;
        switch (op) {
            case "INT" -> resultType = src.type;
            case "AVE" -> resultType = src.cumulative() ? "PER-CUM" : "PER-AVER";
            case "ACC", "ITG" -> resultType = "PER-CUM";
            default -> throw new HecMathException("Unknown transform: " + method);
        }
        for (int j = 0; j < n; j++) {
            long b = t[j];
            long a = j > 0 ? t[j - 1] : b - dt;
            if (op.equals("INT")) {
                out[j] = switch (src.type) {
                    case "PER-AVER" -> src.periodValueAt(b);
                    case "PER-CUM" -> a < b ? src.window(a, b, minPercentValid, Use.AMOUNT) : MISSING;
                    default -> src.instValueAt(b);
                };
            } else if (a >= b) {
                out[j] = MISSING;
            } else {
                Use use = switch (op) {
                    case "AVE" -> Use.AVERAGE;
                    case "ACC" -> Use.AMOUNT;
                    default -> Use.INTEGRAL;
                };
                out[j] = src.window(a, b, minPercentValid, use);
            }
        }
        TimeSeriesContainer r = new TimeSeriesContainer();
        r.fullName = data.fullName;
        r.fileName = data.fileName;
        r.parameter = data.parameter;
        r.units = data.units;
        r.precision = data.precision;
        r.type = resultType;
        r.times = t;
        r.values = out;
        r.numberValues = n;
        r.interval = template.data.interval;
        r.startTime = t[0];
        r.endTime = t[n - 1];
        return new TimeSeriesMath(r);
    }

    /** Each value less the one before it, at the later time: one value fewer than the series. */
    @Override
    public HecMath successiveDifferences() throws HecMathException {
        if (data == null || count(data) < 2) {
            throw new HecMathException("Successive differences need at least two values");
        }
        int n = count(data);
        int[] t = timesOf(data);
        double[] out = new double[n - 1];
        int[] times = new int[n - 1];
        for (int i = 1; i < n; i++) {
            double v0 = data.values[i - 1];
            double v1 = data.values[i];
            out[i - 1] = isMissing(v0) || isMissing(v1) ? MISSING : v1 - v0;
            times[i - 1] = t[i];
        }
        TimeSeriesContainer r = new TimeSeriesContainer();
        r.fullName = data.fullName;
        r.fileName = data.fileName;
        r.parameter = data.parameter;
        r.units = data.units;
        r.precision = data.precision;
        r.type = "INST-CUM".equalsIgnoreCase(data.type) ? "PER-CUM" : data.type;
        r.values = out;
        r.times = times;
        r.numberValues = n - 1;
        r.interval = data.interval;
        r.startTime = times[0];
        r.endTime = times[n - 2];
        return new TimeSeriesMath(r);
    }

    // ------------------------------------------------------------------ helpers

    private static boolean isMissing(double v) {
        return Double.isNaN(v) || v <= MISSING;
    }

    private static int count(TimeSeriesContainer c) {
        if (c.values == null) {
            return c.times == null ? 0 : Math.min(c.numberValues, c.times.length);
        }
        return c.numberValues > 0 ? Math.min(c.numberValues, c.values.length) : c.values.length;
    }

    /** The times of a series: its own, or start time plus multiples of the interval. */
    private static int[] timesOf(TimeSeriesContainer c) {
        int n = count(c);
        int[] t = new int[n];
        for (int i = 0; i < n; i++) {
            t[i] = c.times != null && i < c.times.length ? c.times[i] : c.startTime + i * c.interval;
        }
        return t;
    }

    private enum Use { AVERAGE, AMOUNT, INTEGRAL }

    /** The source series with the rules of its data type. */
    private static final class Series {
        final String type;
        final long[] s;
        final double[] v;
        final int n;
        final int interval;

        Series(TimeSeriesContainer c, boolean functionOfType) throws HecMathException {
            if (c == null || c.values == null || count(c) == 0) {
                throw new HecMathException("The series has no values");
            }
            n = count(c);
            int[] t = timesOf(c);
            s = new long[n];
            v = new double[n];
            for (int i = 0; i < n; i++) {
                s[i] = t[i];
                v[i] = c.values[i];
            }
            interval = c.interval;
            String ty = c.type == null ? "INST-VAL" : c.type.trim().toUpperCase();
            if (!functionOfType || !(ty.equals("PER-AVER") || ty.equals("PER-CUM") || ty.equals("INST-CUM"))) {
                ty = "INST-VAL";
            }
            type = ty;
        }

        boolean cumulative() {
            return type.equals("PER-CUM") || type.equals("INST-CUM");
        }

        /** Start of the period that ends at point i, or the point itself when none is known. */
        long periodStart(int i) {
            if (interval > 0) {
                return s[i] - interval;
            }
            if (i > 0) {
                return s[i - 1];
            }
            return n > 1 ? s[0] - (s[1] - s[0]) : s[0];
        }

        /** Linear value at t between the bracketing points; missing outside the data or next to a gap. */
        double instValueAt(long t) {
            if (t < s[0] || t > s[n - 1]) {
                return MISSING;
            }
            for (int i = 0; i < n; i++) {
                if (s[i] == t) {
                    return isMissing(v[i]) ? MISSING : v[i];
                }
                if (s[i] > t) {
                    double v0 = v[i - 1];
                    double v1 = v[i];
                    if (isMissing(v0) || isMissing(v1)) {
                        return MISSING;
                    }
                    return v0 + (v1 - v0) * (t - s[i - 1]) / (double) (s[i] - s[i - 1]);
                }
            }
            return MISSING;
        }

        /** The value of the period holding t (start < t <= end). */
        double periodValueAt(long t) {
            for (int i = 0; i < n; i++) {
                if (periodStart(i) < t && t <= s[i]) {
                    return isMissing(v[i]) ? MISSING : v[i];
                }
            }
            return MISSING;
        }

        /**
         * Over (a, b]: the average, the amount, or the integral (value times hours), as the use
         * and the data type ask; missing when valid data covers less than minPercent of it, or
         * none of it.
         */
        double window(long a, long b, double minPercent, Use use) {
            double len = b - a;
            if (type.equals("INST-CUM")) {
                double fa = instValueAt(a);
                double fb = instValueAt(b);
                return isMissing(fa) || isMissing(fb) ? MISSING : fb - fa;
            }
            double sum = 0.0;
            double covered = 0.0;
            if (type.equals("INST-VAL")) {
                for (int k = 0; k + 1 < n; k++) {
                    if (isMissing(v[k]) || isMissing(v[k + 1])) {
                        continue;
                    }
                    long x = Math.max(a, s[k]);
                    long y = Math.min(b, s[k + 1]);
                    if (y <= x) {
                        continue;
                    }
                    double span = s[k + 1] - s[k];
                    double fx = v[k] + (v[k + 1] - v[k]) * (x - s[k]) / span;
                    double fy = v[k] + (v[k + 1] - v[k]) * (y - s[k]) / span;
                    sum += (fx + fy) / 2.0 * (y - x);
                    covered += y - x;
                }
            } else {
                for (int i = 0; i < n; i++) {
                    if (isMissing(v[i])) {
                        continue;
                    }
                    long p0 = periodStart(i);
                    long x = Math.max(a, p0);
                    long y = Math.min(b, s[i]);
                    if (y <= x) {
                        continue;
                    }
                    if (type.equals("PER-CUM")) {
                        sum += v[i] * (y - x) / (double) (s[i] - p0);
                    } else {
                        sum += v[i] * (y - x);
                    }
                    covered += y - x;
                }
            }
            if (covered <= 0.0 || covered * 100.0 < minPercent * len - 1e-9) {
                return MISSING;
            }
            if (type.equals("PER-CUM")) {
                return sum;
            }
            return switch (use) {
                case AVERAGE -> sum / covered;
                default -> sum / 60.0;
            };
        }
    }
}
