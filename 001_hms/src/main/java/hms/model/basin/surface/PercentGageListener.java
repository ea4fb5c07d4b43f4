/*
 * Binds an InfiltrationLimiter to a percent gage's data set and turns every data-set or row event
 * into a change of that limiter. The event arguments are ignored, and all six callbacks go through
 * refreshOwner.
 */
package hms.model.basin.surface;

import hms.model.data.DataGage;
import hms.model.data.DataSetListener;

/**
 * Detects and handles updates to the data. Any update to the gage
 * is passed on as a change of the owner.
 */
class PercentGageListener extends DataSetListener {
    /** Points back to the owner */
    final InfiltrationLimiter owner;


    public PercentGageListener(InfiltrationLimiter owner, DataGage elem) {
        super(elem);
        this.owner = owner;
    }


    @Override
    public void dataSetAdded(String gageName) {
        refreshOwner();
    }


    @Override
    public void dataSetRemoved(String gageName) {
        refreshOwner();
    }


    @Override
    public void dataSetRenamed(String newName, String oldName) {
        refreshOwner();
    }


    @Override
    public void dataChanged() {
        refreshOwner();
    }


    @Override
    public void rowAdded(int row) {
        refreshOwner();
    }


    @Override
    public void rowRemoved(int row) {
        refreshOwner();
    }


    private void refreshOwner() {
        // Only fireChanged is called, so LimiterRateListener callbacks are not triggered by gage
        // data edits.
        owner.fireChanged();
    }
}
