package hms;

/** Kinds of terrain parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum ParameterKind implements ParamRange.Preset {
    /** The drainage area at which a stream begins. */
    STREAM_THRESHOLD(0.0, Double.MAX_VALUE, 2, Dimension2.AREA_LARGE, "KM2", "MI2");

    private final ParamRange.Spec spec;

    ParameterKind(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
