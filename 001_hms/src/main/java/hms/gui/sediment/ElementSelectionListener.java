/*
 * Keeps the retention time label of a SedimentController matched to a LinearReservoirRouter.
 * Whenever the router reports a changed retention time, the label is reset from the router's name.
 */
package hms.gui.sediment;

import hms.ParamRange;
import hms.model.basin.sediment2.LinearReservoirRouter;
import hms.model.basin.sediment2.RouterListener;

/**
 * a class to listen for retention time changes done elsewhere
 * it will keep the retention time panel labels synced with the
 * currently selected element
 */
class ElementSelectionListener extends RouterListener {
    final SedimentController owner;
    /**
     * the associated panel to update
     */
    private SedimentController panel;

    /**
     * cosntructor
     */
    public ElementSelectionListener(SedimentController parent, SedimentController sentPanel, LinearReservoirRouter lrr) {
        // The router goes to RouterListener, which getRouter later returns.
        super(lrr);
        this.owner = parent;
        panel = sentPanel;
    }

    /**
     * to release memory
     */
    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    /**
     * notify listener that a retention time has changed
     */
    @Override
    public void onRetentionTimeChanged(int timeIndex, ParamRange value) {
        try {
            // The label is reset from the router name alone; timeIndex and value are not used.
            // After dispose, panel is null and the exception is swallowed.
            panel.setRetentionTimeLabel(getRouter().getName());
        } catch (NullPointerException e) {
        }//synch error
    }
}
