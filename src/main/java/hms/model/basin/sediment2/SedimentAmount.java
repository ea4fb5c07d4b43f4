package hms.model.basin.sediment2;

import java.util.Arrays;

/**
 * An amount of sediment (a volume, mass, load or concentration) per grade of the basin's grade
 * scale, indexed as the grades are. Amounts start at zero.
 */
public class SedimentAmount {

    private final double[] values;

    public SedimentAmount(ProjectTemperatureMethod grading) {
        this(grading.getCount());
    }

    public SedimentAmount(int count) {
        values = new double[count];
    }

    public SedimentAmount(SedimentAmount other) {
        values = other.values.clone();
    }

    public int getComponentCount() {
        return values.length;
    }

    public double getAmount(int grade) {
        return values[grade];
    }

    public double getValue(int grade) {
        return values[grade];
    }

    public double get(int grade) {
        return values[grade];
    }

    public void setAmount(int grade, double amount) {
        values[grade] = amount;
    }

    public void setValue(int grade, double amount) {
        values[grade] = amount;
    }

    public void set(int grade, double amount) {
        values[grade] = amount;
    }

    public void addValue(int grade, double amount) {
        values[grade] += amount;
    }

    /** Adds the other amount grade by grade. */
    public void add(SedimentAmount other) {
        for (int i = 0; i < values.length; i++) {
            values[i] += other.values[i];
        }
    }

    /** Takes the other amount's values, grade by grade. */
    public void copyFrom(SedimentAmount other) {
        System.arraycopy(other.values, 0, values, 0, values.length);
    }

    public void assign(SedimentAmount other) {
        copyFrom(other);
    }

    public void assignFrom(SedimentAmount other) {
        copyFrom(other);
    }

    /** Sum over the grades. */
    public double getTotal() {
        double total = 0.0;
        for (double value : values) {
            total += value;
        }
        return total;
    }

    public void clear() {
        Arrays.fill(values, 0.0);
    }

    public void reset() {
        clear();
    }
}
