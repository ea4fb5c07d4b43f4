package hms.model;

/**
 * Stops a compute: thrown where a method or element finds it cannot go on (missing input values,
 * no subbasins for gridded precipitation ...), after the problem has been reported. The run
 * catches it and ends.
 */
public class ComputeException extends RuntimeException {

    public ComputeException() {
        super();
    }

    /** An exception caused by another. */
    public ComputeException(Throwable cause) {
        super(cause);
    }

    public ComputeException(String message) {
        super(message);
    }

    public ComputeException(String message, Throwable cause) {
        super(message, cause);
    }
}
