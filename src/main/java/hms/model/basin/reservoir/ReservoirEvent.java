package hms.model.basin.reservoir;

import java.util.EventObject;

/** A change of a reservoir's route that its listeners are told of (Reservoir.notifyEvent). */
public class ReservoirEvent extends EventObject {

	public ReservoirEvent(Object reservoir) {
		super(reservoir);
	}
}
