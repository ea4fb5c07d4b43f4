package hms.model.met.snow;

import hms.ParamRange;

/**
 * An observer of a {@link MeltModel}: it registers itself with the model when made and hears of
 * changes of the subbasin name, the temperature lapse rate and the precipitation index until
 * closed. Subclasses override the changes they care about.
 */
public class MeltModelObserver {

    private MeltModel model;

    public MeltModelObserver(MeltModel model) {
        this.model = model;
        if (model != null) {
            model.addListener(this);
        }
    }

    /** Takes this observer off its model; later calls do nothing. */
    public void close() {
        MeltModel m = model;
        model = null;
        if (m != null) {
            m.removeListener(this);
        }
    }

    public void subbasinChanged(String subbasinName) {
    }

    public void lapseRateChanged(ParamRange value) {
    }

    public void precipIndexChanged(ParamRange value) {
    }
}
