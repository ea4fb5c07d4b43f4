package hms.model.data;

/**
 * An observer of one {@link ValueSubject}: registered with it when made, until dispose. The
 * subject calls the callbacks below; each does nothing here, and a subclass overrides those it
 * needs.
 */
public class ValueObserver {

    private ValueSubject subject;

    public ValueObserver(ValueSubject subject) {
        this.subject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
    }

    /** Takes the observer off its subject; a second call does nothing. */
    public void dispose() {
        if (subject != null) {
            subject.removeObserver(this);
            subject = null;
        }
    }

    /** The subject may now be edited (true) or not (false). */
    public void stateChanged(boolean enabled) {
    }

    public void indexChanged(int index) {
    }

    /** The subject's values changed. */
    public void changed() {
    }

    public void nameChanged(String name) {
    }

    public void descriptionChanged(String description) {
    }

    public void propertyChanged(String property, String value) {
    }
}
