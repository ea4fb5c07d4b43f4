package hms.model.met.gage;

/**
 * An element whose values gage interpolation fills (interpolated wind speed): the interpolation
 * controller collects the elements of its records under this type and writes their values.
 */
public interface GageInterpolation {

    /** Makes room for the given number of values. */
    void resize(int size);

    /** Sets the value at the index (index 0 is the run's start). */
    void setValue(int index, float value);
}
