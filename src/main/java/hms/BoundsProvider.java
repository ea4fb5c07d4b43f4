package hms;

/**
 * A method that decides the limits of its own parameters (the limits of a calibration parameter
 * are then taken from it; see {@link ParameterValue#setBounds}).
 */
public interface BoundsProvider {

    /** The range the parameter's values must lie in, or null when the method has none for it. */
    ParamRange getBounds(Object parameter);
}
