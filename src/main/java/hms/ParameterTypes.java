package hms;

/** Kinds of sediment parameters, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum ParameterTypes implements ParamRange.Preset {
    /** The water temperature. */
    WATER_TEMPERATURE(-Double.MAX_VALUE, Double.MAX_VALUE, 1, Dimension2.TEMPERATURE, "C", "F");

    private final ParamRange.Spec spec;

    ParameterTypes(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
