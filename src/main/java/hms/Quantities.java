package hms;

/** Kinds of deficit grid quantities, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum Quantities implements ParamRange.Kind {
    /** A percolation rate. */
    PERCOLATION_RATE(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR"),
    /** A storage capacity. */
    STORAGE_CAPACITY(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN"),
    /** A storage coefficient in hours. */
    STORAGE_COEFFICIENT(0.0, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR");

    private final double minimum;
    private final double maximum;
    private final int digits;
    private final Dimension2 dimension;
    private final String siUnits;
    private final String enUnits;

    Quantities(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.digits = digits;
        this.dimension = dimension;
        this.siUnits = siUnits;
        this.enUnits = enUnits;
    }

    @Override
    public double minimum() {
        return minimum;
    }

    @Override
    public double maximum() {
        return maximum;
    }

    @Override
    public int digits() {
        return digits;
    }

    @Override
    public Dimension2 dimension() {
        return dimension;
    }

    @Override
    public String siUnits() {
        return siUnits;
    }

    @Override
    public String enUnits() {
        return enUnits;
    }

    /** Whether the quantity is there and has a value. */
    public static boolean hasValue(ParamRange quantity) {
        return quantity != null && quantity.hasValue();
    }
}
