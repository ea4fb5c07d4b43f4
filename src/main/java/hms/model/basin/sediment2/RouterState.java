package hms.model.basin.sediment2;

/**
 * The state a sediment router starts from: per slot, the sediment in storage and the outflow of
 * the step before.
 */
public class RouterState {

    private final SedimentAmount[] storage;
    private final SedimentAmount[] outflow;

    public RouterState(SedimentAmount[] storage, SedimentAmount[] outflow) {
        this.storage = storage;
        this.outflow = outflow;
    }

    public SedimentAmount getStorage(int slot) {
        return storage[slot];
    }

    public SedimentAmount getOutflow(int slot) {
        return outflow[slot];
    }
}
