/*
 * Routes each of the six grain-type ratio events from a SedimentRatioModel to the matching refresh
 * method on SedimentRatioPanel, so a change to one ratio rewrites only that row's field. The
 * ParamRange passed in is ignored, because each refresh method reads the current ratio from the
 * model again.
 */
package hms.gui.basin.editor;

import hms.ParamRange;
import hms.model.basin.sediment.SedimentRatioModel;
import hms.model.basin.sediment.SedimentRatioModelListener;

class SedimentRatioListener extends SedimentRatioModelListener {

    final SedimentRatioPanel owner;

    SedimentRatioListener(SedimentRatioPanel owner, SedimentRatioModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void clayChanged(ParamRange ratio) {
        owner.refreshClay();
    }

    @Override
    public void siltChanged(ParamRange ratio) {
        owner.refreshSilt();
    }

    @Override
    public void sandChanged(ParamRange ratio) {
        owner.refreshSand();
    }

    @Override
    public void gravelChanged(ParamRange ratio) {
        owner.refreshGravel();
    }

    @Override
    public void cobbleChanged(ParamRange ratio) {
        owner.refreshCobble();
    }

    @Override
    public void boulderChanged(ParamRange ratio) {
        owner.refreshBoulder();
    }
}
