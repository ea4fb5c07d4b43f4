package hms;

/** The outcome of checking an item: valid, or not with the message that says why. */
public class Validation {

    private final boolean valid;
    private final String message;

    /** A valid outcome. */
    public Validation() {
        this.valid = true;
        this.message = "";
    }

    /** An outcome that is not valid, with its message. */
    public Validation(String message) {
        this.valid = false;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
