/*
 * Forwards two sediment model events to BasinEditPanelSimple: a fall velocity method change calls
 * updateFallVelocity, and a hindered settling change calls updateHinderedSettling. The values
 * passed with the events are not forwarded.
 */
package hms.gui.basin.editor;

import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.SedimentModel;
import hms.model.basin.sediment.SedimentModelListener;

class ModelChangeListener extends SedimentModelListener {

    final BasinEditPanelSimple owner;

    ModelChangeListener(BasinEditPanelSimple owner, SedimentModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void fallVelocityMethodChanged(FallVelocityMethod method) {
        owner.updateFallVelocity();
    }

    @Override
    public void hinderedSettlingChanged(HinderedSettling settling) {
        owner.updateHinderedSettling();
    }
}
