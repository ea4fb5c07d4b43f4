package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Listens to a gate from its construction until detach: each change of a shared gate parameter
 * arrives with a copy of the new value.
 */
public abstract class GateChangeListener {

    private final Gate gate;

    protected GateChangeListener(Gate gate) {
        this.gate = gate;
        if (gate != null) {
            synchronized (gate.getListeners()) {
                gate.getListeners().add(this);
            }
        }
    }

    /** Stops listening. */
    public void detach() {
        if (gate != null) {
            synchronized (gate.getListeners()) {
                gate.getListeners().remove(this);
            }
        }
    }

    public void onIdenticalChanged(ParamRange number) {
    }

    public void onWidthChanged(ParamRange width) {
    }

    public void onGateCoefChanged(ParamRange gateCoef) {
    }

    public void onOrificeCoefChanged(ParamRange orificeCoef) {
    }
}
