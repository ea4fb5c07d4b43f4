package hms.model.basin.sediment2;

import hms.model.basin.sediment.ModelVersion;

/** No grade scale: sediment is not computed, and per-grade amounts are empty. */
public class NoGrading extends ProjectTemperatureMethod {

    public NoGrading() {
    }

    @Override
    public ModelVersion getType() {
        return ModelVersion.NONE;
    }
}
