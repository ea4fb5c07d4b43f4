package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/**
 * What a ReservoirOutletAdapter listens to: the reservoir whose changes of the outlets of its route it is told
 * of (002 Reservoir, the basin's reservoir).
 */
public interface ReservoirOutletSource {

	/** The reservoir the events come from. */
	Reservoir getReservoir();
}
