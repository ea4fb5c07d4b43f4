package hms.model.basin.diverter;

import hms.ParamRange;
import hms.model.basin.diversion.Diverter;

/** Listener on a lateral weir diverter: told when a weir parameter or one of its tables changes. */
public class WeirListener extends DiverterObserver {

	public WeirListener(Diverter diverter) {
		super(diverter);
	}

	public void coefficientChanged(ParamRange coefficient) {
	}

	public void elevationChanged(ParamRange elevation) {
	}

	public void lengthChanged(ParamRange length) {
	}

	public void diverterTableChanged(String tableName) {
	}

	public void tailwaterTableChanged(String tableName) {
	}
}
