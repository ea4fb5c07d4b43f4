package hms.gui.basin.editor;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.SedimentMethod;

/**
 * Watches the reservoir of a reservoir sediment panel: when the reservoir's sediment method or its
 * settings change, the panel is told to show them again (as the reach's panel is by its basin
 * listener).
 */
class ReservoirElementListener extends ElementAdapter {

    final BasinEditPanelSimple owner;

    ReservoirElementListener(BasinEditPanelSimple owner, ReservoirElement element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void sedimentMethodChanged(SedimentMethod method) {
        owner.fireDone();
    }

    @Override
    public void onSedimentElementChanged(SedimentMethod method) {
        owner.fireDone();
    }
}
