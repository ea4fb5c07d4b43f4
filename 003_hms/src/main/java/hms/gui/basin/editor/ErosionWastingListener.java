/*
 * Bridges lock-order notifications to ErosionWastingPanel. Each change callback ignores the value
 * it is passed and asks the panel to re-read only that quantity from its model, while refreshAll
 * re-reads all four.
 */
package hms.gui.basin.editor;

import hms.ParamRange;
import hms.model.basin.sediment.LockElementsListener;
import hms.model.basin.sediment.LockOrderListener;

/**
 * The listener is attached through the superclass constructor, and ErosionWastingPanel.dispose
 * detaches it.
 */
class ErosionWastingListener extends LockOrderListener {
    final ErosionWastingPanel panel;

    ErosionWastingListener(ErosionWastingPanel panel, LockElementsListener sediment) {
        super(sediment);
        this.panel = panel;
    }

    @Override
    public void onErosionThresholdChanged(ParamRange value) {
        panel.updateErosionThreshold();
    }

    @Override
    public void onErosionRateChanged(ParamRange value) {
        panel.updateErosionRate();
    }

    @Override
    public void onWastingThresholdChanged(ParamRange value) {
        panel.updateWastingThreshold();
    }

    @Override
    public void onWastingRateChanged(ParamRange value) {
        panel.updateWastingRate();
    }

    @Override
    public void refreshAll() {
        panel.updateErosionThreshold();
        panel.updateErosionRate();
        panel.updateWastingThreshold();
        panel.updateWastingRate();
    }
}
