/*
 * Relays a FischerRoute's per-grain dispersion and travel change notifications to a
 * DispersionPanel, reloading only the row for the grain type that changed.
 */
package hms.gui.basin.editor.reach;

import hms.ParamRange;
import hms.model.basin.sediment2.BasinListener;
import hms.model.basin.sediment.FischerRoute;
import hms.model.basin.sediment.GrainType;

class DispersionModelAdapter extends BasinListener {
    final DispersionPanel panel;

    DispersionModelAdapter(DispersionPanel panel, FischerRoute params) {
        super(params);
        this.panel = panel;
    }

    /**
     * Each case calls the panel method that re-reads that grain's dispersion value and units
     * label, e.g. SAND reloads the sand dispersion row through createListener; diff is ignored and
     * any other grain type does nothing.
     */
    @Override
    public void onDispersionChanged(GrainType fraction, ParamRange diff) {
        switch (fraction) {
            case CLAY -> panel.applyCohesive();
            case SILT -> panel.applyFallVelocity();
            case SAND -> panel.createListener();
            case GRAVEL -> panel.refreshGravelDispersion();
            case COBBLE -> panel.refreshCobbleDispersion();
            case BOULDER -> panel.refreshBoulderDispersion();
            default -> {
            }
        }
    }

    /**
     * Same dispatch for travel values, e.g. SILT reloads the silt travel row through
     * createBasinSediment.
     */
    @Override
    public void onTravelChanged(GrainType fraction, ParamRange diff) {
        switch (fraction) {
            case CLAY -> panel.applyNonCohesive();
            case SILT -> panel.createBasinSediment();
            case SAND -> panel.refreshSandTravel();
            case GRAVEL -> panel.refreshGravelTravel();
            case COBBLE -> panel.refreshCobbleTravel();
            case BOULDER -> panel.refreshBoulderTravel();
            default -> {
            }
        }
    }
}
