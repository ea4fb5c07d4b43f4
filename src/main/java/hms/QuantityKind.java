package hms;

/** Kinds of element quantities, passed to {@link ParamRange#ParamRange(Object, int)}. */
public enum QuantityKind implements ParamRange.Preset {
    /** A reference flow. */
    REFERENCE_FLOW(0.0, Double.MAX_VALUE, 2, Dimension2.FLOW, "M3/S", "CFS"),
    /** A drainage area. */
    AREA(0.0, Double.MAX_VALUE, 2, Dimension2.AREA_LARGE, "KM2", "MI2");

    private final ParamRange.Spec spec;

    QuantityKind(double minimum, double maximum, int digits, Dimension2 dimension, String siUnits, String enUnits) {
        this.spec = new ParamRange.Spec(minimum, maximum, digits, dimension, siUnits, enUnits);
    }

    @Override
    public ParamRange.Spec spec() {
        return spec;
    }
}
