package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.HydraulicStructure;

/** A reservoir route that releases through outlet structures (conduits). */
public interface RouteElement {

    /** The structure at the index (from 0); null when there is none. */
    HydraulicStructure getConduit(int index);
}
