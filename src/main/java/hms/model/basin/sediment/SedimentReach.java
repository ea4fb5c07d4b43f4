package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.ReachElement;
import hms.model.basin.kwave.RouteSedimentAdapter;

/**
 * A reach's sediment model as its methods see it while they compute (the transport methods'
 * SedimentParams.computeTransport, the erosion and deposition limiters): the depth limit set for
 * the reach, its water temperature (C), its grade scale, the hydraulics of its routing channel,
 * the settling velocity of a grade and the median size of its bed. The 003 reach model
 * (Reach.getSedimentModel, called BasinModel there) is such a model.
 */
public interface SedimentReach {

    /** The depth limit set for the reach. */
    ParamRange getSettings();

    /** The water temperature of the reach, in degrees C. */
    double getTemperature();

    /** The grade scale of the reach's sediment. */
    BasinElement getHydraulics();

    /** The hydraulics of the reach's routing channel in the step being computed. */
    RouteSedimentAdapter getRouteAdapter();

    /** The reach the sediment is routed through. */
    ReachElement getReach();

    /**
     * The settling velocity of a grade in the reach's water (by the reach's fall velocity and
     * hindered settling methods), in the reach's length units per second.
     */
    double getFallVelocity(ChildElement grade);

    /** The median grain diameter (mm) of the reach's bed. */
    double getMedianDiameter();

    /**
     * The load of a grade entering the reach in the step being computed, before it deposits or
     * takes from the bed; none outside a step.
     */
    default double getSupply(ChildElement grade) {
        return 0.0;
    }
}
