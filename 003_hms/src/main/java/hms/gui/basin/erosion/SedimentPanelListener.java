package hms.gui.basin.erosion;

import hms.Quantity;
import hms.model.basin.erosion.SedimentParameterListener;
import hms.model.basin.erosion.SedimentParameters;

/**
 * Passes model change events for four sediment parameters to the matching SedimentPanel update
 * method. The value passed in is ignored, and the panel rereads it from the model.
 */
class SedimentPanelListener extends SedimentParameterListener {    

    final SedimentPanel panel;
    
    SedimentPanelListener(SedimentPanel panel, SedimentParameters model) {
        super(model); 
        this.panel = panel;
    }    

    /** {@inheritDoc} */
    @Override
    public void onTotalLoadScalingChanged(final Quantity factor) {
        panel.updateTotalLoadScaling();
    }

    /** {@inheritDoc} */
    @Override
    public void onMobilityChanged(final Quantity factor) {
        panel.updateMobility();
    }

    /** {@inheritDoc} */
    @Override
    public void onErodibilityChanged(final Quantity factor) {
        panel.updateErodibility();
    }

    /** {@inheritDoc} */
    @Override
    public void onRoughnessChanged(final Quantity factor) {
        panel.updateRoughness();
    }

}
