package hms;

/** Kinds of frequency storm parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum ParamType implements ParamRange.Kind {
    /** A height above the ground. */
    REFERENCE_HEIGHT(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_MEDIUM, "M", "FT"),
    /** A storm area. */
    AREA(0.0, 600000.0, 2, Dimension2.AREA_LARGE, "KM2", "MI2"),
    /** A percentage. */
    PERCENT(0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%"),
    /** A duration in minutes. */
    DURATION(0.0, Double.MAX_VALUE, 0, Dimension2.NON_DIMENSIONAL, "MIN", "MIN"),
    /** A precipitation depth. */
    DEPTH(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN");

    private final double minimum;
    private final double maximum;
    private final int digits;
    private final Dimension2 dimension;
    private final String siUnits;
    private final String enUnits;

    ParamType(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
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
