package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * A client interested in grain percent deposition changes.
 */
public class GrainPercentListener extends LimiterRegistration {

    /**
     * Initializes this listener with a grain percent parent.
     *
     * @param parent the grain percent parent
     */
    public GrainPercentListener(GrainPercentDeposition parent) {
        // Callbacks do nothing here. Subclasses override onDepositionChanged, and each call gets a
        // separate Quantity instance.
        super(parent);
    }

    /**
     * Callback for when the deposition percent has changed
     *
     * @param grain the grain type
     * @param value changed value
     */
    public void onDepositionChanged(GrainType grain, ParamRange value) {
        // do nothing
    }
}
