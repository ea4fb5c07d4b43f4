package hms;

/** Presets of parameter ranges (limits in metric units), passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum R implements ParamRange.Preset {
    /** An elevation. */
    ELEVATION(-100000000.0, 100000000.0, 2, Dimension2.LENGTH_MEDIUM, "M", "FT"),
    /** Any number. */
    NUMBER_RANGE(-Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "", ""),
    /** A percentage. */
    PERCENT_RANGE(0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%"),
    /** A precipitation depth. */
    PRECIP_DEPTH(0.0, 5000.0, 2, Dimension2.LENGTH_SHORT, "MM", "IN"),
    /** A length. */
    LENGTH(-Double.MAX_VALUE, Double.MAX_VALUE, 2, Dimension2.LENGTH_MEDIUM, "M", "FT"),
    /** A shear stress; its units are converted by the sediment method. */
    SHEAR_STRESS(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "", ""),
    /** An erosion rate; its units are converted by the sediment method. */
    EROSION_RATE(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "", ""),
    /** A retention time in hours. */
    RETENTION_TIME(0.0, Double.MAX_VALUE, 2, Dimension2.NON_DIMENSIONAL, "HR", "HR");

    private final ParamRange.Spec spec;

    R(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
