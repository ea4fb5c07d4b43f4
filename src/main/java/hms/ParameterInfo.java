package hms;

import hec.heclib.util.HecDouble;

/** The range of a method's parameter as the method describes it, with limits it may tighten. */
public class ParameterInfo extends ParamRange {

    /** A copy of the parameter's range and value. */
    public ParameterInfo(ParamRange parameter) {
        super(parameter);
    }

    /** Sets the lowest value allowed (in the current unit system), given with its decimals. */
    public void setMinimum(double minimum, int precision) {
        setMinimumLimit(new HecDouble(minimum, precision).value());
    }
}
