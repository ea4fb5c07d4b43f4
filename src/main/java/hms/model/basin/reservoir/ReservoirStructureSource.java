package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/**
 * What a ReservoirStructureAdapter listens to: the reservoir whose changes of the hydraulic structures of its route it is told
 * of (002 Reservoir, the basin's reservoir).
 */
public interface ReservoirStructureSource {

	/** The reservoir the events come from. */
	Reservoir getReservoir();
}
