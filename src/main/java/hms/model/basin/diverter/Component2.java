package hms.model.basin.diverter;

import hms.model.basin.diversion.Diverter;

/** Listener on a specified-flow diverter: told when the name of its diversion gage changes. */
public class Component2 extends DiverterObserver {

	public Component2(Diverter diverter) {
		super(diverter);
	}

	public void setGageName(String gageName) {
	}
}
