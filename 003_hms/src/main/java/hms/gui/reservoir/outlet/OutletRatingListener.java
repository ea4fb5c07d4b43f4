package hms.gui.reservoir.outlet;

import hms.ParamRange;
import hms.model.basin.hydraulics.OutletRatingElement;
import hms.model.basin.hydraulics.RatingListener;

/**
 * Listener that refreshes outlet rating controls when the model emits property changes.
 */
class OutletRatingListener extends RatingListener {

    /** Owner panel that refreshes field values on model change. */
    final OutletRatingEditor owner;

    /**
     * Creates a listener bound to the owning editor panel.
     *
     * @param owner   panel to refresh when data changes
     * @param element outlet rating element being edited
     */
    OutletRatingListener(final OutletRatingEditor owner, final OutletRatingElement element) {
        // The base class registers the listener on the element being edited.
        super(element);
        this.owner = owner;
    }

    @Override
    public void onBarrelsChanged(final ParamRange value) {
        // The value carried by the event is not used; the owner rereads it from the element.
        owner.refreshBarrels();
    }

    @Override
    public void onElevationChanged(final ParamRange value) {
        owner.refreshElevation();
    }

    @Override
    public void onAreaChanged(final ParamRange value) {
        owner.refreshArea();
    }

    @Override
    public void onCoefficientChanged(final ParamRange value) {
        owner.refreshCoefficient();
    }


}
