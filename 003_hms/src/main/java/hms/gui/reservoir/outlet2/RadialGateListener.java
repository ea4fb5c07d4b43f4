/*
 * Connects a gate's change callbacks to a RadialGateEditor: each callback calls the matching
 * refresh method, which re-reads the value from the gate rather than using the ParamRange passed
 * in. The editor detaches this listener in its reset.
 */
package hms.gui.reservoir.outlet2;

import hms.ParamRange;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.RadialGateChangeListener;

class RadialGateListener extends RadialGateChangeListener {
    final RadialGateEditor owner;

    RadialGateListener(RadialGateEditor owner, Gate gate) {
        // Typed as Gate, so it accepts the TainterGate the editor supplies.
        super(gate);
        this.owner = owner;
    }

    @Override
    public void onIdenticalChanged(ParamRange number) {
        // The count passed in is not used; refreshIdentical reads the gate and applies its own
        // minimum of 1.
        this.owner.refreshIdentical();
    }

    @Override
    public void onWidthChanged(ParamRange width) {
        this.owner.refreshWidth();
    }

    @Override
    public void onGateCoefChanged(ParamRange gateCoef) {
        this.owner.refreshGateCoef();
    }

    @Override
    public void onOrificeCoefChanged(ParamRange orificeCoef) {
        this.owner.refreshOrificeCoef();
    }

    @Override
    public void onTrunnHeightChanged(ParamRange trunnHeight) {
        this.owner.refreshTrunnHeight();
    }

    @Override
    public void onTrunnExpChanged(ParamRange trunnExp) {
        this.owner.refreshTrunnExp();
    }

    @Override
    public void onOpenExpChanged(ParamRange openExp) {
        this.owner.refreshOpenExp();
    }

    @Override
    public void onHeadExpChanged(ParamRange headExp) {
        this.owner.refreshHeadExp();
    }
}
