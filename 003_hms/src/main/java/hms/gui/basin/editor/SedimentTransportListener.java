/*
 * Listens to an ErosionModel for a SedimentTransportEditor and maps its three events onto the
 * editor. Settling and cohesive parameter changes refresh the matching sub-panel, and a fall
 * velocity method change calls updateFallVelocity.
 */
package hms.gui.basin.editor;

import hms.model.basin.sediment.ErosionModel;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.ModelListener;
import hms.model.basin.sediment.SedimentParams;

class SedimentTransportListener extends ModelListener {

    SedimentTransportListener(SedimentTransportEditor owner, ErosionModel model) {
        super(model);
        this.owner = owner;
    }

    final SedimentTransportEditor owner;

    @Override
    public void settlingParamsChanged(SedimentParams params) {
        owner.refreshSettlingPanel();
    }

    @Override
    public void fallVelocityMethodChanged(FallVelocityMethod method) {
        owner.updateFallVelocity();
    }

    @Override
    public void cohesiveParamsChanged(SedimentParams params) {
        owner.refreshCohesivePanel();
    }
}
