package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/**
 * What a ReservoirElementAdapter listens to: the reservoir whose changes of its route method, storage table and tailwater it is told
 * of (002 Reservoir, the basin's reservoir).
 */
public interface ReservoirElementSource {

	/** The reservoir the events come from. */
	Reservoir getReservoir();
}
