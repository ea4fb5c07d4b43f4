package hms.model.data.distribution;

import hms.ParamRange;

/**
 * Base of the observers a ProbabilityDistribution keeps in its listener list. The distribution
 * calls valueChanged when one of its values changes and detach when it is disposed; the
 * distribution-specific hooks (onMean, onLocation ...) live in the subclasses. Like those hooks,
 * both calls do nothing here and are overridden by a sub-class that needs them.
 */
public class ModelObserver {
    public ModelObserver() {
    }

    /**
     * Called with the changed value; typically implemented by a sub-class.
     */
    public void valueChanged(ParamRange value) {
    }

    /**
     * Called when the observed distribution is disposed; the base observer holds no reference to
     * release.
     */
    public void detach() {
    }
}
