package hms;

/** The value of an output attribute of a model component, shown with the attribute's decimals. */
public class Value extends ParamRange {

    /** An unset value shown with the given decimals. */
    public Value(int precision) {
        setPrecision(precision);
    }
}
