package hms.model.basin.hydraulics;

/** Listens to a spillway from its construction until detach: a gate position got another gate. */
public abstract class SpillwayChangeListener {

    private final Spillway spillway;

    protected SpillwayChangeListener(Spillway spillway) {
        this.spillway = spillway;
        if (spillway != null) {
            spillway.addListener(this);
        }
    }

    public void detach() {
        if (spillway != null) {
            spillway.removeListener(this);
        }
    }

    /** The gate now at the position (null when it has none). */
    public abstract void onGateChanged(Gate gate);
}
