package hms.model.basin.subbasin;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;

/**
 * Listens to a subbasin's runoff methods: a new loss method (the excess method) or transform (the
 * runoff method) is handed on by its name. Made on a subbasin, it registers with it; dispose lets
 * it go. The handlers do nothing here; a subclass overrides the ones it needs.
 */
public class SubbasinAdapter extends BasinListenerAdapter {

    public SubbasinAdapter(RoutingComponent subbasin) {
        super(subbasin.getElement());
    }

    @Override
    public void lossRateMethodChanged(LossMethodType method) {
        excessMethodChanged(method.toString());
    }

    @Override
    public void transformMethodChanged(TransformMethod method) {
        runoffMethodChanged(method.toString());
    }

    /** The subbasin's loss method changed to the one of that name. */
    public void excessMethodChanged(String excessId) {
    }

    /** The subbasin's transform changed to the one of that name. */
    public void runoffMethodChanged(String runoffId) {
    }
}
