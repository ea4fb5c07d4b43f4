package hms.model.data.distribution;

import hms.ParamRange;

/**
 * An observer of a {@link WeibullModel} that WeibullModel tells its new shape and scale; both
 * hooks do nothing here and are overridden by a sub-class (like MeanObserver).
 */
public class WeibullDependent extends ModelObserver {
    public WeibullDependent() {
        super();
    }

    public void setShape(ParamRange shape) {
        // typically implemented by a sub-class
    }

    public void setScale(ParamRange scale) {
        // typically implemented by a sub-class
    }
}
