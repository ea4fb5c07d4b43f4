package hms.model.met.snow;

import hms.ParamRange;

/**
 * An observer of a {@link SnowModel}: it hears of each change of the model's temperature index
 * parameters once it has been added to the model ({@link SnowModel#addListener}). Subclasses
 * override the changes they care about.
 */
public class SnowModelObserver {

    private SnowModel model;

    public SnowModelObserver(SnowModel model) {
        this.model = model;
    }

    /** The model this observer was made for, null once closed. */
    public SnowModel getModel() {
        return model;
    }

    /** Forgets the model; the subclass takes itself off the model it was added to. */
    public void close() {
        model = null;
    }

    public void pxTemperatureChanged(ParamRange value) {
    }

    public void baseTemperatureChanged(ParamRange value) {
    }

    public void meltDecayFactorChanged(ParamRange value) {
    }

    public void rainMeltRateChanged(ParamRange value) {
    }

    public void dryMeltPrecipLimitChanged(ParamRange value) {
    }

    public void dryRatePatternChanged(String name) {
    }

    public void dryRateChanged(ParamRange value) {
    }

    public void snowLimitChanged(ParamRange value) {
    }

    public void coldRateTableChanged(String name) {
    }

    public void coldDecayFactorChanged(ParamRange value) {
    }

    public void liquidWaterCapacityChanged(ParamRange value) {
    }

    public void groundPatternChanged(String name) {
    }

    public void groundMeltRateChanged(ParamRange value) {
    }
}
