package hms.model.basin;

/**
 * Listens to a basin model's handle (BasinModel, a basin of the project's collection): the handle
 * opening its basin is handed on as basinAdded, its closing as basinsChanged. Made on a handle, it
 * registers with it; dispose lets it go. The handlers do nothing here; a subclass overrides the
 * ones it needs.
 */
public class BasinCollectionListener extends BasinObserver {

    private BasinModel source;

    public BasinCollectionListener(BasinModel source) {
        this.source = source;
        source.addObserver(this);
    }

    /** The handle listened to; null once disposed. */
    public BasinModel getSource() {
        return source;
    }

    public void dispose() {
        if (source != null) {
            source.removeObserver(this);
            source = null;
        }
    }

    @Override
    public void modelOpened(Basin basin) {
        basinAdded(basin);
    }

    @Override
    public void modelClosed() {
        basinsChanged();
    }

    /** The handle opened its basin. */
    public void basinAdded(Basin basin) {
    }

    /** The handle's basin closed: what was shown of it is no longer current. */
    public void basinsChanged() {
    }
}
