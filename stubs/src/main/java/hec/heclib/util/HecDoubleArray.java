/*
 * A small replacement of an outside library class (hec.heclib.util.HecDoubleArray), written from
 * the project's own calls; only the members the project uses.
 *
 * A growable array of HecDouble numbers sharing one precision. element(i) gives the stored number
 * itself, so setting it changes the array. Undefined numbers count as missing.
 */
package hec.heclib.util;

import java.util.ArrayList;
import java.util.List;

public class HecDoubleArray {

    private final List<HecDouble> elements = new ArrayList<>();
    private int precision = -1;

    public HecDoubleArray() {
    }

    /** An array of size undefined numbers. */
    public HecDoubleArray(int size) {
        setSize(size);
    }

    public HecDoubleArray(double[] values) {
        set(values);
    }

    public int numberElements() {
        return elements.size();
    }

    /** The number at the index; past the end the array grows with undefined numbers to hold it. */
    public HecDouble element(int index) {
        grow(index + 1);
        return elements.get(index);
    }

    public double value(int index) {
        return elements.get(index).value();
    }

    public int numberMissingElements() {
        int n = 0;
        for (HecDouble d : elements) {
            if (!d.isDefined()) {
                n++;
            }
        }
        return n;
    }

    public int numberValidElements() {
        return elements.size() - numberMissingElements();
    }

    /** Index of the last defined number, or -1 when there is none. */
    public int lastDefined() {
        for (int i = elements.size() - 1; i >= 0; i--) {
            if (elements.get(i).isDefined()) {
                return i;
            }
        }
        return -1;
    }

    /** True when the array holds at least one number and none is missing. */
    public boolean isDefined() {
        return !elements.isEmpty() && numberMissingElements() == 0;
    }

    public double[] getDoubleArray() {
        double[] a = new double[elements.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = elements.get(i).value();
        }
        return a;
    }

    public int precision() {
        return precision;
    }

    /** Sets the precision of the array and of every number in it. */
    public void setPrecision(int precision) {
        this.precision = precision;
        for (HecDouble d : elements) {
            d.setPrecision(precision);
        }
    }

    /** Sets the value at the index, growing the array with undefined numbers as needed. */
    public void set(int index, double value) {
        grow(index + 1);
        elements.get(index).set(value);
    }

    /** Copies the number into the index, growing the array as needed. */
    public void set(int index, HecDouble value) {
        grow(index + 1);
        elements.get(index).set(value);
    }

    /** Replaces the contents with copies of the other array's numbers. */
    public void set(HecDoubleArray other) {
        elements.clear();
        precision = other.precision;
        for (HecDouble d : other.elements) {
            elements.add(new HecDouble(d));
        }
    }

    /** Replaces the contents with the values, at the array's precision. */
    public void set(double[] values) {
        elements.clear();
        for (double v : values) {
            elements.add(new HecDouble(v, precision));
        }
    }

    /** Changes the number of elements, keeping those that fit; new ones are undefined. */
    public void resize(int size) {
        while (elements.size() > size) {
            elements.remove(elements.size() - 1);
        }
        grow(size);
    }

    /** Makes the array hold size undefined numbers. */
    public void setSize(int size) {
        elements.clear();
        grow(size);
    }

    private void grow(int size) {
        while (elements.size() < size) {
            HecDouble d = new HecDouble();
            d.setPrecision(precision);
            elements.add(d);
        }
    }

    /** The largest defined number (undefined when there is none). */
    public HecDouble absoluteMaximum() {
        HecDouble best = new HecDouble();
        for (HecDouble d : elements) {
            if (d.isDefined() && (!best.isDefined() || d.value() > best.value())) {
                best.set(d);
            }
        }
        return best;
    }

    /** The smallest defined number (undefined when there is none). */
    public HecDouble absoluteMinimum() {
        HecDouble best = new HecDouble();
        for (HecDouble d : elements) {
            if (d.isDefined() && (!best.isDefined() || d.value() < best.value())) {
                best.set(d);
            }
        }
        return best;
    }

    /** The smallest defined number (undefined when there is none). */
    public HecDouble minimum() {
        return absoluteMinimum();
    }
}
