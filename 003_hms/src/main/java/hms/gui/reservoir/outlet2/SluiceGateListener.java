package hms.gui.reservoir.outlet2;

import hms.Quantity;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.SluiceGateChangeListener;

/**
 * Each gate event refreshes only the matching row. The value carried by the event is ignored.
 */
class SluiceGateListener extends SluiceGateChangeListener {
    final SluiceGateEditor owner;

    SluiceGateListener(SluiceGateEditor owner, Gate gate) {
        super(gate);
        this.owner = owner;
    }

    @Override
    public void onIdenticalChanged(Quantity number) {
        this.owner.refreshIdentical();
    }

    @Override
    public void onWidthChanged(Quantity width) {
        this.owner.refreshWidth();
    }

    @Override
    public void onGateCoefChanged(Quantity gateCoef) {
        this.owner.refreshGateCoef();
    }

    @Override
    public void onOrificeCoefChanged(Quantity orificeCoef) {
        this.owner.refreshOrificeCoef();
    }
}
