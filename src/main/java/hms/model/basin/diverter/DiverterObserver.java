package hms.model.basin.diverter;

import hms.model.basin.diversion.Diverter;

/**
 * A listener on one diverter: made with its diverter, it registers there and stays until
 * disposed. The diverter finds its listeners by kind (getListeners filtered by class) and calls
 * the callbacks of that kind.
 */
public class DiverterObserver {
	private Diverter diverter;

	public DiverterObserver(Diverter diverter) {
		this.diverter = diverter;
		if (diverter != null) {
			diverter.addListener(this);
		}
	}

	/** The diverter listened to; null once disposed. */
	public Diverter getDiverter() {
		return diverter;
	}

	/** Takes this listener off its diverter; later calls do nothing. */
	public void dispose() {
		Diverter d = diverter;
		diverter = null;
		if (d != null) {
			d.removeListener(this);
		}
	}
}
