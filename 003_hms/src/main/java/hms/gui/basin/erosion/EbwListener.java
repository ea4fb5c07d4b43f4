/*
 * Forwards change notifications from an EbwModel to the EbwPanel that shows it. Each callback
 * ignores the value it receives and calls the panel's matching load method, which re-reads that
 * one parameter from the model, so the panel shows the model's current state rather than the
 * pushed value.
 */
package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.sediment.EbwModel;
import hms.model.basin.sediment.EbwModelListener;

class EbwListener extends EbwModelListener {

    final EbwPanel owner;

    EbwListener(EbwPanel panel, EbwModel model) {
        // The owner is assigned before the superclass constructor runs, so it is already set if
        // that constructor leads to any callback.
        owner = panel;
        super(model);
    }

    @Override
    public void onSweepIntervalChanged(ParamRange value) {
        owner.loadSweepInterval();
    }

    @Override
    public void onMaxSolidsChanged(ParamRange value) {
        owner.loadMaxSolids();
    }

    @Override
    public void onInitTimeChanged(ParamRange value) {
        owner.loadInitTime();
    }

    @Override
    public void onBuildUpTimeChanged(ParamRange value) {
        owner.loadBuildUpTime();
    }

    @Override
    public void onWashOffCoefficientChanged(ParamRange value) {
        owner.loadWashOffCoefficient();
    }

    @Override
    public void onCurbDensityChanged(ParamRange value) {
        owner.loadCurbDensity();
    }

    @Override
    public void onSweepPercentChanged(ParamRange value) {
        owner.loadSweepPercent();
    }

    @Override
    public void onSweepEfficiencyChanged(ParamRange value) {
        owner.loadSweepEfficiency();
    }
    
}
