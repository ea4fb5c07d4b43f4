package hms;

/** Kinds of calibration values, passed to {@link ParameterValue#ParameterValue(Object, int)}. */
public enum ValueKind implements ParamRange.Kind {
    /** A number without limits or units. */
    DEFAULT;

    @Override
    public Dimension2 dimension() {
        return Dimension2.NON_DIMENSIONAL;
    }

    @Override
    public String siUnits() {
        return "";
    }

    @Override
    public String enUnits() {
        return "";
    }
}
