package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * A client told when the exponent of a Richardson-Zaki settling model changes. It registers with
 * the model when made, and {@link #detach()} ends that.
 */
public class ExponentHinderedSettlingListener {

    private ExponentHinderedSettling model;

    public ExponentHinderedSettlingListener(ExponentHinderedSettling model) {
        this.model = model;
        model.addListener(this);
    }

    /** Called with a copy of the new exponent; does nothing here. */
    public void exponentChanged(ParamRange newValue) {
    }

    /** Stops the callbacks; a second call does nothing. */
    public void detach() {
        if (model != null) {
            model.removeListener(this);
        }
        model = null;
    }
}
