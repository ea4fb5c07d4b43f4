package hms.model.basin.hydraulics;

/**
 * Base for objects watching one hydraulic model (a reservoir's outlet structure). It registers
 * itself on construction, and subclasses override only the callbacks they need.
 */
public abstract class HydraulicsListener {

    private HydraulicModel owner;

    protected HydraulicsListener(HydraulicModel model) {
        this.owner = model;
        if (model != null) {
            model.addListener(this);
        }
    }

    /** A second call does nothing, since owner is cleared. */
    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    /** The model now discharges to the auxiliary outlet (true) or the main one. */
    public void onDirectionChanged(boolean auxiliary) {
    }
}
