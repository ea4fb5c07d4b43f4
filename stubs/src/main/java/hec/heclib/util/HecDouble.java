/*
 * A small replacement of an outside library class (hec.heclib.util.HecDouble), written from the
 * project's own calls; only the members the project uses.
 *
 * A number with the count of decimal places it is shown with ("precision"; -1 when not known,
 * in which case as many places as the value needs are shown, up to ten). An undefined number
 * holds the missing value -3.4028234663852886E38 (that is -Float.MAX_VALUE), which the code also
 * tests for directly. Comparisons with a tolerance take the tolerance as the second argument,
 * e.g. equal(0.0, 0.01) is true for values within 0.01 of zero.
 */
package hec.heclib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class HecDouble {

    /** The missing value of an undefined number. */
    public static final double UNDEFINED = -3.4028234663852886E38;

    private double value = UNDEFINED;
    private int precision = -1;

    public HecDouble() {
    }

    public HecDouble(double value) {
        this.value = value;
    }

    public HecDouble(float value) {
        this.value = value;
    }

    public HecDouble(int value) {
        this.value = value;
        this.precision = 0;
    }

    public HecDouble(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public HecDouble(int value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public HecDouble(String text) {
        set(text);
    }

    public HecDouble(HecDouble other) {
        set(other);
    }

    // ------------------------------------------------------------------ state

    public double value() {
        return value;
    }

    public double getValue() {
        return value;
    }

    public int precision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public boolean isDefined() {
        return !Double.isNaN(value) && value > UNDEFINED;
    }

    public void setUndefined() {
        value = UNDEFINED;
    }

    /** Sets the value; the precision is kept. */
    public int set(double value) {
        this.value = value;
        return 0;
    }

    /** Sets the value; the precision is kept. */
    public int set(int value) {
        this.value = value;
        return 0;
    }

    public void set(double value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public void set(float value, int precision) {
        this.value = value;
        this.precision = precision;
    }

    public int set(HecDouble other) {
        if (other == null) {
            setUndefined();
            return -1;
        }
        value = other.value;
        precision = other.precision;
        return 0;
    }

    /**
     * Reads a number; the precision becomes the number of places written after the decimal point.
     * Blank text makes the number undefined. Returns 0, or -1 (value unchanged) when the text is
     * not a number.
     */
    public int set(String text) {
        if (text == null) {
            return -1;
        }
        String t = text.trim();
        if (t.isEmpty()) {
            setUndefined();
            return 0;
        }
        double v;
        try {
            v = Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return -1;
        }
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return -1;
        }
        value = v;
        String mantissa = t;
        int ePos = Math.max(t.indexOf('e'), t.indexOf('E'));
        int exponent = 0;
        if (ePos >= 0) {
            mantissa = t.substring(0, ePos);
            exponent = Integer.parseInt(t.substring(ePos + 1).replace("+", ""));
        }
        int dot = mantissa.indexOf('.');
        int places = dot < 0 ? 0 : mantissa.length() - dot - 1;
        precision = Math.max(0, places - exponent);
        return 0;
    }

    // ------------------------------------------------------------------ arithmetic

    /** Adds the other number; an undefined operand makes the sum undefined. */
    public void add(HecDouble other) {
        if (!isDefined() || other == null || !other.isDefined()) {
            setUndefined();
            return;
        }
        value += other.value;
        if (other.precision > precision && precision >= 0) {
            precision = other.precision;
        }
    }

    /** Multiplies a defined value by the factor. */
    public void multiply(double factor) {
        if (isDefined()) {
            value *= factor;
        }
    }

    // ------------------------------------------------------------------ comparisons

    /** True when this value lies within tolerance of v. */
    public boolean equal(double v, double tolerance) {
        return isDefined() && Math.abs(value - v) <= tolerance;
    }

    /** True when this value, shown with the given places, equals v shown the same way. */
    public boolean equal(int v, int places) {
        return isDefined() && round(value, places) == round(v, places);
    }

    /** True when this value exceeds v by more than tolerance. */
    public boolean greaterThan(double v, double tolerance) {
        return isDefined() && value > v + tolerance;
    }

    /** True when this value is not above v by more than tolerance. */
    public boolean lessThanEqual(double v, double tolerance) {
        return isDefined() && value <= v + tolerance;
    }

    public boolean greaterThan(HecDouble other) {
        return isDefined() && other.isDefined() && value > other.value;
    }

    public boolean lessThan(HecDouble other) {
        return isDefined() && other.isDefined() && value < other.value;
    }

    /** Equal when both are undefined, or both round to the same value at the finer precision. */
    public boolean equals(HecDouble other) {
        if (other == null) {
            return false;
        }
        if (!isDefined() || !other.isDefined()) {
            return !isDefined() && !other.isDefined();
        }
        if (precision < 0 || other.precision < 0) {
            return value == other.value;
        }
        int places = Math.max(precision, other.precision);
        return round(value, places) == round(other.value, places);
    }

    /** Equal when the value rounds to the same as v at this number's precision. */
    public boolean equals(double v) {
        return equals(new HecDouble(v, precision));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HecDouble h) {
            return equals(h);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Values equal at some precision may differ in their last places, so no finer hash fits.
        return isDefined() ? 1 : 0;
    }

    private static double round(double v, int places) {
        if (places < 0) {
            return v;
        }
        double scale = Math.pow(10.0, places);
        return Math.round(v * scale) / scale;
    }

    // ------------------------------------------------------------------ text

    /**
     * The value with its precision's places, with digit grouping when asked, in the given symbols;
     * empty when undefined.
     */
    public String string(boolean grouping, DecimalFormatSymbols symbols) {
        if (!isDefined()) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("0", symbols);
        if (precision >= 0) {
            format.setMinimumFractionDigits(precision);
            format.setMaximumFractionDigits(precision);
        } else {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(10);
        }
        format.setGroupingUsed(grouping);
        if (grouping) {
            format.setGroupingSize(3);
        }
        return format.format(value);
    }

    /** The value in the default locale's symbols, without grouping. */
    @Override
    public String toString() {
        return string(false, DecimalFormatSymbols.getInstance());
    }
}
