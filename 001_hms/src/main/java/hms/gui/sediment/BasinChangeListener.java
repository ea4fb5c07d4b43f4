/*
 * Refreshes a SedimentController's input table whenever the sediment model reports a change of
 * grading method.
 */
package hms.gui.sediment;

import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentModel;
import hms.model.basin.sediment2.ProjectTemperatureMethod;

/**
 * listen to changes in the basin model
 * keeps what is displayed in sync
 */
class BasinChangeListener extends SedimentListener {
    final SedimentController owner;
    /**
     * the panel to update
     */
    private SedimentController panel;

    /**
     * constructor for basin change listener
     */
    public BasinChangeListener(SedimentController parent, SedimentController
            sentPanel, SedimentModel sm) {
        super(sm);
        this.owner = parent;
        panel = sentPanel;
    }

    @Override
    public void detach() {
        // Clearing panel after the superclass detach makes any late callback throw, and that
        // exception is swallowed.
        super.detach();
        panel = null;
    }//end detach method


    /**
     * whenever the grading method changes, update the
     * input table for the controller
     */
    @Override
    public void onGradingChanged(ProjectTemperatureMethod
                                 whichMethod) {
        try {
            // whichMethod is not used; the whole table is refreshed for any grading change.
            panel.refreshTable();
        }
        catch (NullPointerException e) {
        }//synch error, ignore
    }
}
