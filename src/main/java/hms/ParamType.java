package hms;

/** Kinds of frequency storm parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum ParamType implements ParamRange.Preset {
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

    private final ParamRange.Spec spec;

    ParamType(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
