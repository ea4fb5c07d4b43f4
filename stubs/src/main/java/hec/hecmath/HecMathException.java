/*
 * A small replacement of an outside library class (hec.hecmath.HecMathException), written from the
 * project's own calls: thrown when a series computation cannot be done.
 */
package hec.hecmath;

public class HecMathException extends Exception {

    private static final long serialVersionUID = 1L;

    public HecMathException(String message) {
        super(message);
    }
}
