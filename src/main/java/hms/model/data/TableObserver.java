package hms.model.data;

/**
 * An observer of one {@link TableSubject}: the value events of {@link ValueObserver} and the
 * change of the number of rows.
 */
public class TableObserver extends ValueObserver {

    public TableObserver(TableSubject subject) {
        super(subject);
    }

    /** The number of rows changed; index is the row added or removed. */
    public void countChanged(int index) {
    }
}
