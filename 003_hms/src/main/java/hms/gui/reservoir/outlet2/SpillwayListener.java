/*
 * Rebuilds a SpillwayEditor when its spillway reports a changed gate.
 */
package hms.gui.reservoir.outlet2;

import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.hydraulics.SpillwayChangeListener;

class SpillwayListener extends SpillwayChangeListener {
    final SpillwayEditor owner;

    SpillwayListener(SpillwayEditor owner, Spillway spillway) {
        super(spillway);
        this.owner = owner;
    }

    @Override
    public void onGateChanged(Gate gate) {
        // Order matters: select the method, replace the gate editor, then lay out, so
        // getComponents sees the new editor.
        this.owner.collectComponents();
        this.owner.initNameRow();
        this.owner.setComponents(this.owner.getComponents());
    }
}
