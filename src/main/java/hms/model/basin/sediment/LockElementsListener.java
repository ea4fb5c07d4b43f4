package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * The sediment parameters with erosion and wasting (mass erosion) thresholds and rates, as the
 * cohesive process panel edits them (KronePartheniadesTransport). Panels hear of changes through
 * a {@link LockOrderListener}.
 */
public interface LockElementsListener {

    ParamRange getErosionThreshold();

    ParamRange getErosionRate();

    ParamRange getWastingThreshold();

    ParamRange getWastingRate();

    void setErosionThreshold(String text);

    void setErosionRate(String text);

    void setWastingThreshold(String text);

    void setWastingRate(String text);

    void addListener(LockOrderListener listener);

    void removeListener(LockOrderListener listener);
}
