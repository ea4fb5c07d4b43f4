package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Receives the changes of a {@link LockElementsListener}'s erosion and wasting values; registered
 * when made, unregistered by detach. The callbacks do nothing here; subclasses override them.
 */
public class LockOrderListener {
    private LockElementsListener sediment;

    public LockOrderListener(LockElementsListener sediment) {
        this.sediment = sediment;
        sediment.addListener(this);
    }

    public void detach() {
        if (sediment != null) {
            sediment.removeListener(this);
        }
        sediment = null;
    }

    public void onErosionThresholdChanged(ParamRange value) {
        // do nothing
    }

    public void onErosionRateChanged(ParamRange value) {
        // do nothing
    }

    public void onWastingThresholdChanged(ParamRange value) {
        // do nothing
    }

    public void onWastingRateChanged(ParamRange value) {
        // do nothing
    }

    /** All four values changed at once. */
    public void refreshAll() {
        // do nothing
    }
}
