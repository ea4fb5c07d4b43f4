package hms;

/** The value of an element's numeric parameter, with its range, as the element hands it out. */
public class ModelValue extends ParamRange {

    /** A copy of the parameter's range and value. */
    public ModelValue(ParamRange parameter) {
        super(parameter);
    }
}
