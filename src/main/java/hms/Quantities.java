package hms;

/** Kinds of deficit grid quantities, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum Quantities implements ParamRange.Preset {
    /** A percolation rate. */
    PERCOLATION_RATE(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM/HR", "IN/HR"),
    /** A storage capacity. */
    STORAGE_CAPACITY(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN"),
    /** A storage coefficient in hours. */
    STORAGE_COEFFICIENT(0.0, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR");

    private final ParamRange.Spec spec;

    Quantities(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }

    /** Whether the quantity is there and has a value. */
    public static boolean hasValue(ParamRange quantity) {
        return quantity != null && quantity.hasValue();
    }
}
