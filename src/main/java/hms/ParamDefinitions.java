package hms;

/** Kinds of standard project storm parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum ParamDefinitions implements ParamRange.Preset {
    /** The index precipitation depth. */
    INDEX_PRECIPITATION(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN"),
    /** The storm area. */
    STORM_SIZE(0.0, Double.MAX_VALUE, 2, Dimension2.AREA_LARGE, "KM2", "MI2");

    private final ParamRange.Spec spec;

    ParamDefinitions(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
