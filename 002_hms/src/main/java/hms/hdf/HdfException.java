/*
 * Checked exception that wraps HDF library failures; the perform methods log it and return null.
 */
package hms.hdf;

public class HdfException extends Exception {

    public HdfException(String message, Throwable cause) {
        super(message, cause);
    }

    public HdfException(Throwable cause) {
        super(cause);
    }

    public HdfException(String message) {
        super(message);
    }
}
