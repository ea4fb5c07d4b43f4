package hms.model.met.radiation;

import hms.ParamRange;

/**
 * A listener on the radiation models of one kind (short-wave or long-wave): told when a model of
 * the kind is added or deleted, until closed. Each callback does nothing here; a subclass
 * overrides the ones it needs.
 */
public class RadiationModelListener {

    private RadiationModel model;

    public RadiationModelListener(RadiationModel model) {
        this.model = model;
    }

    /** Stops listening. */
    public void close() {
        model = null;
    }

    public void modelAdded(ParamRange event) {
    }

    public void modelDeleted(ParamRange event) {
    }
}
