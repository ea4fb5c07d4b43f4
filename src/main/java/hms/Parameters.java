package hms;

/** Kinds of depth parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum Parameters implements ParamRange.Kind {
    /** A precipitation depth. */
    DEPTH(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN");

    private final double minimum;
    private final double maximum;
    private final int digits;
    private final Dimension2 dimension;
    private final String siUnits;
    private final String enUnits;

    Parameters(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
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
}
