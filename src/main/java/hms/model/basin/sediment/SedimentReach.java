package hms.model.basin.sediment;

import hms.ParamRange;

/**
 * A reach as a sediment transport method sees it while it computes (SedimentParams
 * .computeTransport): the depth limit set for the reach, its water temperature (C) and its
 * hydraulics.
 */
public interface SedimentReach {

    /** The depth limit set for the reach. */
    ParamRange getSettings();

    /** The water temperature of the reach, in degrees C. */
    double getTemperature();

    /** The reach's hydraulics. */
    BasinElement getHydraulics();
}
