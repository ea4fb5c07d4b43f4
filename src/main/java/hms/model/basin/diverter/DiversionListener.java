package hms.model.basin.diverter;

import hms.model.basin.diversion.Diverter;

/** Listener on an inflow-diversion diverter: told when its inflow-diversion table changes. */
public class DiversionListener extends DiverterObserver {

	public DiversionListener(Diverter diverter) {
		super(diverter);
	}

	public void tableChanged(String tableName) {
	}
}
