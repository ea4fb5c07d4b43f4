package hms.model.basin.sediment;

/**
 * Receives notifications of sediment property changes.
 */
public class SedimentListener implements TypeDefinition {

    /* the supported sediment properties */
    private SedimentProperties owner;

    /**
     * Initializes this listener
     */
    public SedimentListener(SedimentProperties owner) {
        // The listener registers with its owner as soon as it is constructed.
        this.owner = owner;
        this.owner.addListener(this);
    }

    /**
     * Removes this listener.
     */
    @Override
    public void reset() {
        // This unregisters and drops the owner, so a repeated reset has no further effect.
        // SedimentProperties.disposeListeners calls this on every listener.
        if (owner != null) {
            owner.removeListener(this);
        }

        owner = null;
    }

    /**
     * Callback for when the fall velocity changes.
     *
     * @param method the new fall velocity method
     */
    public void onFallVelocityChanged(FallVelocityMethod method) {
        // do nothing by default
    }

    /**
     * Callback for when the hindered settling velocity changes.
     *
     * @param settling the new hindered settling
     */
    public void onHinderedChanged(HinderedSettling settling) {
        // do nothing by default
    }

    /**
     * Callback for when the sediment transport changes.
     *
     * @param parameters the new sediment parameters
     */
    public void onTransportChanged(SedimentParams parameters) {
        // do nothing by default
    }

    /**
     * Callback for when the cohesive transport changes.
     *
     * @param parameters the new cohesive parameters
     */
    public void onTransportRemoved(SedimentParams parameters) {
        // do nothing by default
    }
}
