/*
 * A small replacement of an outside library class (hec.hecmath.HecMath), written from the
 * project's own calls: the result of a series computation, holding its data.
 */
package hec.hecmath;

public abstract class HecMath {

    /** The data held, e.g. a hec.io.TimeSeriesContainer. */
    public abstract Object getData();

    /** The differences of each value from the one before it. */
    public abstract HecMath successiveDifferences() throws HecMathException;
}
