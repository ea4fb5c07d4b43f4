/*
 * A small replacement of an outside library class (hec.data.UnitsConversionException), written
 * from the project's own calls: thrown when values cannot be converted between two units.
 */
package hec.data;

public class UnitsConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnitsConversionException(String message) {
        super(message);
    }

    public UnitsConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
