package hms;

/** Kinds of depth parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum Parameters implements ParamRange.Preset {
    /** A precipitation depth. */
    DEPTH(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN");

    private final ParamRange.Spec spec;

    Parameters(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
