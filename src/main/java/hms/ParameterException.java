package hms;

/** A parameter value refused because it is out of its range; the message gives the value and the range. */
public class ParameterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParameterException(String message) {
        super(message);
    }
}
