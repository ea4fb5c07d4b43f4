package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Listens to a tainter gate: besides the shared gate parameters, each trunnion height or exponent
 * the gate is given arrives (apply...) as a copy of the new value.
 */
public abstract class TainterGateGroup extends GateChangeListener {

    protected TainterGateGroup(Gate gate) {
        super(gate);
    }

    public void applyTrunnionHeight(ParamRange value) {
        onTrunnHeightChanged(value);
    }

    public void applyTrunnionExponent(ParamRange value) {
        onTrunnExpChanged(value);
    }

    public void applyOpeningExponent(ParamRange value) {
        onOpenExpChanged(value);
    }

    public void applyHeadExponent(ParamRange value) {
        onHeadExpChanged(value);
    }

    public void onTrunnHeightChanged(ParamRange trunnHeight) {
    }

    public void onTrunnExpChanged(ParamRange trunnExp) {
    }

    public void onOpenExpChanged(ParamRange openExp) {
    }

    public void onHeadExpChanged(ParamRange headExp) {
    }
}
