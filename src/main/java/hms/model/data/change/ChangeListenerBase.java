package hms.model.data.change;

import hms.model.data.DataSetListener;
import hms.model.data.gage.ChangeSource;

/**
 * Base of the listeners on one data source (a gage, as {@link ChangeSource}): made on it, it is
 * told when the source's label (its name), its comment (its description) or its data change,
 * until released. The handlers do nothing here; a subclass overrides the ones it needs.
 */
public class ChangeListenerBase {

    private DataSetListener observer;

    public ChangeListenerBase(ChangeSource source) {
        observer = new DataSetListener(source.getGage()) {
            @Override
            public void nameChanged(String newName) {
                onLabelChanged(newName);
            }

            @Override
            public void descriptionChanged(String description) {
                onCommentChanged(description);
            }

            @Override
            public void dataChanged() {
                onDataChanged();
                onChanged();
            }

            @Override
            public void dataSourceChanged(String first, String second) {
                onChanged();
            }

            @Override
            public void dataSourceUpdated(String first, String second) {
                onChanged();
            }

            @Override
            public void dataSetAdded(String name) {
                onItemAdded(name);
            }

            @Override
            public void dataSetRemoved(String name) {
                onItemRemoved(name);
            }
        };
    }

    /** Stops the notifications; a second call does nothing. */
    public void release() {
        if (observer != null) {
            observer.release();
            observer = null;
        }
    }

    /** The source was renamed. */
    public void onLabelChanged(String label) {
    }

    /** The source's description changed. */
    public void onCommentChanged(String comment) {
    }

    /** The source's data changed. */
    public void onDataChanged() {
    }

    /** The same as release (ReservoirDataWatcher's name). */
    public void dispose() {
        release();
    }

    /** The source's data or its data source (the DSS record it is read from) changed. */
    public void onChanged() {
    }

    /** A data set (variant) was added to the source. */
    public void onItemAdded(String dataKey) {
    }

    /** A data set (variant) was taken from the source. */
    public void onItemRemoved(String dataKey) {
    }
}
