package hms.gui.basin.editor;

import hms.Quantity;
import hms.model.basin.sediment.SedimentRatioModel;
import hms.model.basin.sediment.SedimentRatioModelListener;

/**
 * Maps each per-grain change event to the matching single-row refresh. An update to one ratio does
 * not overwrite unsaved text in the other fields.
 */
class SedimentRatioListener extends SedimentRatioModelListener {

    final SedimentRatioPanel owner;

    SedimentRatioListener(SedimentRatioPanel owner, SedimentRatioModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void clayChanged(Quantity ratio) {
        owner.refreshClay();
    }

    @Override
    public void siltChanged(Quantity ratio) {
        owner.refreshSilt();
    }

    @Override
    public void sandChanged(Quantity ratio) {
        owner.refreshSand();
    }

    @Override
    public void gravelChanged(Quantity ratio) {
        owner.refreshGravel();
    }

    @Override
    public void cobbleChanged(Quantity ratio) {
        owner.refreshCobble();
    }

    @Override
    public void boulderChanged(Quantity ratio) {
        owner.refreshBoulder();
    }
}
