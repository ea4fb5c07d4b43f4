package hms.model.basin.sediment;

import hms.model.basin.SedimentListener;
import hms.model.basin.SedimentModel;

/**
 * Listens on a basin's sediment model for a new fall velocity method or hindered settling: both
 * are handed on under the names the sediment panels override (fallVelocityMethodChanged,
 * hinderedSettlingChanged). Subclasses override only the events they need.
 */
public class SedimentModelListener extends SedimentListener {

    public SedimentModelListener(SedimentModel model) {
        super(model);
    }

    @Override
    public void onFallVelocityChanged(FallVelocityMethod newValue) {
        fallVelocityMethodChanged(newValue);
    }

    @Override
    public void onHinderedSettlingChanged(HinderedSettling newValue) {
        hinderedSettlingChanged(newValue);
    }

    /** The model's fall velocity method is now the one given. */
    public void fallVelocityMethodChanged(FallVelocityMethod method) {
    }

    /** The model's hindered settling is now the one given. */
    public void hinderedSettlingChanged(HinderedSettling settling) {
    }
}
