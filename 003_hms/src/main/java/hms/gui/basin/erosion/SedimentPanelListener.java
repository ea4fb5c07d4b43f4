/*
 * Forwards change events for total load scaling, mobility, erodibility and roughness from
 * SedimentParameters to a SedimentPanel. Each handler ignores the passed factor and asks the panel
 * to reread that one value from its model.
 */
package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.erosion.SedimentParameterListener;
import hms.model.basin.erosion.SedimentParameters;

class SedimentPanelListener extends SedimentParameterListener {    

    final SedimentPanel panel;
    
    /**
     * The model is handed to the superclass constructor; the panel's dispose() detaches this
     * listener through unregister.
     */
    SedimentPanelListener(SedimentPanel panel, SedimentParameters model) {
        super(model); 
        this.panel = panel;
    }    

    /** {@inheritDoc} */
    @Override
    public void onTotalLoadScalingChanged(final ParamRange factor) {
        panel.updateTotalLoadScaling();
    }

    /** {@inheritDoc} */
    @Override
    public void onMobilityChanged(final ParamRange factor) {
        panel.updateMobility();
    }

    /** {@inheritDoc} */
    @Override
    public void onErodibilityChanged(final ParamRange factor) {
        panel.updateErodibility();
    }

    /** {@inheritDoc} */
    @Override
    public void onRoughnessChanged(final ParamRange factor) {
        panel.updateRoughness();
    }

}
