package hms.model.met;

/**
 * A problem a met method found with its settings before a compute: the message code and the
 * arguments of its text, as the error display shows them.
 */
public record ValidationIssue(int code, Object[] args) {
}
