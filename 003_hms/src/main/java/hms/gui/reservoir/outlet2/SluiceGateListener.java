/*
 * Routes a sluice gate's change callbacks to the matching SluiceGateEditor refresh method. The
 * value passed in is not used, because each refresh re-reads the gate. Four callbacks are
 * overridden, one per editor row.
 */
package hms.gui.reservoir.outlet2;

import hms.ParamRange;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.SluiceGateChangeListener;

class SluiceGateListener extends SluiceGateChangeListener {
    final SluiceGateEditor owner;

    SluiceGateListener(SluiceGateEditor owner, Gate gate) {
        super(gate);
        this.owner = owner;
    }

    @Override
    public void onIdenticalChanged(ParamRange number) {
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
}
