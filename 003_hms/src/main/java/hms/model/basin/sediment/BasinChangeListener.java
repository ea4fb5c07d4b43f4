package hms.model.basin.sediment;

import hms.model.data.change.ChangeListenerBase;
import hms.model.data.gage.ChangeSource;

/**
 * Forwards changes of a data source to the basin model.
 */
class BasinChangeListener extends ChangeListenerBase {

    /* the basin model for propagating changes */
    private BasinModel basin;

    /**
     * Initializes this listener for base and basin changes.
     *
     * @param basin the basin model
     * @param source the watched data source
     */
    public BasinChangeListener(BasinModel basin, ChangeSource source) {
        // Label, comment and data changes all do the same thing: mark the basin changed.
        super(source);

        this.basin = basin;
    }

    @Override
    public void release() {
        super.release();

        // After release the basin is null, so no callback may arrive afterward.
        basin = null;
    }

    @Override
    public void onLabelChanged(String label) {
        basin.markChanged();
    }

    @Override
    public void onCommentChanged(String comment) {
        basin.markChanged();
    }

    @Override
    public void onDataChanged() {
        basin.markChanged();
    }
}
