package hms.model.data;

/**
 * A value subject made of rows (a list or a table): its table observers ({@link TableObserver})
 * also hear when the number of rows changes.
 */
public interface TableSubject extends ValueSubject {
}
