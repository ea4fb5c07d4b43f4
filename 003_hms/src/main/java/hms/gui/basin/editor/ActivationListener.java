/*
 * Watches one reservoir element and, when it reports becoming inactive, calls onDeactivated on its
 * BasinEditPanelSimple; activation is ignored.
 */
package hms.gui.basin.editor;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;

class ActivationListener extends ElementAdapter {

    final BasinEditPanelSimple owner;

    ActivationListener(BasinEditPanelSimple owner, ReservoirElement element) {
        super(element);
        this.owner = owner;
    }

    @Override
    public void activeChanged(boolean active) {
        if (!active) owner.onDeactivated();
    }
}
