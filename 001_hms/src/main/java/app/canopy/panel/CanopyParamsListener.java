/*
 * Connects a BasinCanopy back to its CanopyParamsPanel. Each change callback ignores the value it
 * receives and calls the panel refresh method for that field, which reads the value again from the
 * model.
 */
package app.canopy.panel;

import hms.ParamRange;
import hms.model.basin.canopy.BasinCanopy;
import hms.model.basin.canopy.BasinMethod;
import hms.model.basin.canopy.CanopyModelListener;
import hms.model.basin.canopy.PlantUptakeSetting;

class CanopyParamsListener extends CanopyModelListener {
    /**
     * The panel whose package-private refresh methods are called; it is fixed at construction.
     */
    final CanopyParamsPanel panel;

    CanopyParamsListener(
            final CanopyParamsPanel panel,
            final BasinCanopy model
    ) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onInitialMethodChanged(BasinMethod methodOption) {
        // The argument is ignored; the refresh reads the model again, so the display always shows
        // the model's current state.
        panel.refreshInitialMethod();
    }

    @Override
    public void onInitialStorageChanged(ParamRange valueRecord) {
        // A change to initial storage updates the storage field and its units label, even while
        // the depth row is the one shown.
        panel.refreshCanopy();
    }

    @Override
    public void onInitialDepthChanged(ParamRange valueRecord) {
        panel.refreshGrowthCanopy();
    }

    @Override
    public void onCropCoefficientChanged(ParamRange valueRecord) {
        panel.refreshCropCoef();
    }

    @Override
    public void onMaxStorageChanged(ParamRange valueRecord) {
        panel.refreshMaxCanopy();
    }

    @Override
    public void onSimultaneousChanged(boolean wetAndDry) {
        panel.refreshSimultaneous();
    }

    @Override
    public void onPlantUptakeChanged(PlantUptakeSetting settings) {
        panel.refreshPlantUptake();
    }
}
