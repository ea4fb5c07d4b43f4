package hms.model.basin.hydraulics;

import hms.ParamRange;

/**
 * Watches an orifice outlet (OutletRatingElement): each value it takes is passed to its callback
 * when it changed. Subclasses override the callbacks they need.
 */
public abstract class RatingListener extends HydraulicsListener {

    protected RatingListener(OutletRatingElement element) {
        super(element);
    }

    public void onBarrelsChanged(ParamRange value) {
    }

    public void onElevationChanged(ParamRange value) {
    }

    public void onAreaChanged(ParamRange value) {
    }

    public void onCoefficientChanged(ParamRange value) {
    }
}
