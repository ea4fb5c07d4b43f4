/*
 * Connects a GriddedDeficitConstantInput back to LossPanel by reusing NoOpRecorder callbacks.
 * onNameSet, onUnitsSet, onLabelSet and onSourceSet refresh the initial, maximum, constant and
 * impervious grid combos. The four record callbacks refresh the four ratio fields in the same
 * order. Every argument is ignored, and the panel reads the model again.
 */
package app.infiltration.panel;

import hms.ParamRange;
import hms.model.basin.greenampt.GriddedDeficitConstantInput;
import hms.model.basin.greenampt.NoOpRecorder;

class LossPanelListener extends NoOpRecorder {
    /**
     * The panel whose package-private refresh methods are called; it is fixed at construction.
     */
    final LossPanel panel;

    LossPanelListener(
            final LossPanel panel,
            final GriddedDeficitConstantInput model
    ) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onNameSet(String name) {
        // The name argument is ignored; the combo is reselected from the model's current
        // initial-loss grid.
        panel.refreshInitialLoss();
    }

    @Override
    public void onUnitsSet(String units) {
        panel.refreshMaximumLoss();
    }

    @Override
    public void onLabelSet(String label) {
        panel.refreshConstantLoss();
    }

    @Override
    public void onSourceSet(String source) {
        panel.refreshImpervious();
    }

    @Override
    public void onRecordStart(ParamRange valueRecord) {
        // Each record callback refreshes one ratio field and ignores the record it is given.
        panel.refreshInitialLossRatio();
    }

    @Override
    public void onRecordEnd(ParamRange valueRecord) {
        panel.refreshMaximumLossRatio();
    }

    @Override
    public void onRecordUpdate(ParamRange valueRecord) {
        panel.refreshConstantLossRatio();
    }

    @Override
    public void onRecordClose(ParamRange valueRecord) {
        panel.refreshImperviousRatio();
    }
}
