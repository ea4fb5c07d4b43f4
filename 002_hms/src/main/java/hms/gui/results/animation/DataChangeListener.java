/*
 * Watches one data set and queues the toolbar's refreshLater on each of its three events: a data
 * change, a rename and a naming. The event record and the old name are not passed on, so the
 * toolbar gets only the request to refresh.
 */
package hms.gui.results.animation;

import hms.model.forecast.DataRecord;
import hms.model.dataset.DataSet;
import hms.model.dataset.DataSetListener;

class DataChangeListener extends DataSetListener {
    final AnimationToolbar owner;

    public DataChangeListener(AnimationToolbar owner, DataSet ds) {
        super(ds);
        this.owner = owner;
    }

    @Override
    public void onDataChanged(DataRecord event) {
        this.owner.refreshLater();
    }

    @Override
    public void onDataNameChanged(String oldName) {
        this.owner.refreshLater();
    }

    @Override
    public void onDataNamed(DataRecord event, String oldName) {
        this.owner.refreshLater();
    }
}
