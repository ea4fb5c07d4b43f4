package hms.model.basin.diverter;

import hms.model.basin.diversion.Diverter;
import hms.model.basin.hydraulics.PumpComponent;

/**
 * Listener on a pump diverter: told when either of its rating tables changes or it gets a new pump
 * (null when it has none).
 */
public class DiverterListener extends DiverterObserver {

	public DiverterListener(Diverter diverter) {
		super(diverter);
	}

	public void diverterRatingTableChanged(String tableName) {
	}

	public void tailwaterRatingTableChanged(String tableName) {
	}

	public void pumpChanged(PumpComponent pump) {
	}
}
