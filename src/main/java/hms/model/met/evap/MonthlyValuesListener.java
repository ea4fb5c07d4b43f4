package hms.model.met.evap;

/**
 * Base of the listeners on a subbasin's monthly evaporation data. It registers itself with the
 * data when made; subclasses override the changes they care about, and release detaches it.
 */
public class MonthlyValuesListener {
    private MonthlyValues subject;

    public MonthlyValuesListener(MonthlyValues subject) {
        this.subject = subject;
        if (subject != null) {
            subject.addListener(this);
        }
    }

    public void onNameChanged(String newName) {
    }

    public void onRatesChanged() {
    }

    public void onCoefficientsChanged() {
    }

    /** Detaches this listener; later calls do nothing. */
    public void release() {
        if (subject != null) {
            subject.removeListener(this);
            subject = null;
        }
    }
}
