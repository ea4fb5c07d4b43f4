package hms.model.basin.hydraulics;

/** Listens to a sluice gate, as the gate editors do. */
public abstract class SluiceGateChangeListener extends GateChangeListener {

    protected SluiceGateChangeListener(Gate gate) {
        super(gate);
    }
}
