package hms.gui.basin.erosion;

import hms.Quantity;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.EbwModelListener;

/**
 * Routes each EbwModel change to the matching load method on EbwPanel.
 */
class EbwListener extends EbwModelListener {

    final EbwPanel owner;

    EbwListener(EbwPanel panel, EbwModel model) {
        // Assigned before super(...) so owner is set should the superclass constructor call back.
        owner = panel;
        super(model);
    }

    /**
     * Each callback ignores its value argument and reloads one field from the model, which also
     * refreshes that label's units.
     */
    @Override
    public void onSweepIntervalChanged(Quantity value) {
        owner.loadSweepInterval();
    }

    @Override
    public void onMaxSolidsChanged(Quantity value) {
        owner.loadMaxSolids();
    }

    @Override
    public void onInitTimeChanged(Quantity value) {
        owner.loadInitTime();
    }

    @Override
    public void onBuildUpTimeChanged(Quantity value) {
        owner.loadBuildUpTime();
    }

    @Override
    public void onWashOffCoefficientChanged(Quantity value) {
        owner.loadWashOffCoefficient();
    }

    @Override
    public void onCurbDensityChanged(Quantity value) {
        owner.loadCurbDensity();
    }

    @Override
    public void onSweepPercentChanged(Quantity value) {
        owner.loadSweepPercent();
    }

    @Override
    public void onSweepEfficiencyChanged(Quantity value) {
        owner.loadSweepEfficiency();
    }
    
}
