package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * Receives change notifications from a basin model.
 */
public class BasinListener {

    /* the observed basin model */
    private BasinModel basin;

    /**
     * Initializes this listener.
     *
     * @param basin the observed basin model
     */
    public BasinListener(BasinModel basin) {
        // Registration happens here, before any subclass constructor body runs.
        this.basin = basin;
        this.basin.register(this);
    }

    /**
     * Unregister this listener from the basin model.
     */
    public void detach() {
        // A second detach only sets the already null basin again.
        if (basin != null) {
            basin.unregister(this);
        }

        basin = null;
    }

    /**
     * Callback for when a value changes.
     *
     * @param value the changed value
     */
    public void onValueAdded(ParamRange value) {
        // do nothing
    }

    /**
     * Callback for when a value changes.
     *
     * @param value the changed value
     */
    public void onValueRemoved(ParamRange value) {
        // do nothing
    }

    /**
     * Callback for when a value changes.
     *
     * @param value the changed value
     */
    public void onValueReplaced(ParamRange value) {
        // do nothing
    }

    /**
     * Callback for when a value changes.
     *
     * @param value the changed value
     */
    public void onValueCleared(ParamRange value) {
        // do nothing
    }

    /**
     * Callback for when a flag changes.
     *
     * @param flag changed value
     */
    public void onFlagChanged(boolean flag) {
        // do nothing
    }

    /**
     * Callback for when text changes.
     *
     * @param text changed value
     */
    public void onTextChanged(String text) {
        // do nothing
    }

    /**
     * Default callbacks do nothing; subclasses override the ones they need.
     */
    public void onSedimentChanged(DepositionLimiter deposition) {
        // do nothing
    }

    public void onSettingsChanged(ErosionLimiter erosion) {
        // do nothing
    }

    public void onAttributeChanged(SedimentRoute route) {
        // do nothing
    }
}
