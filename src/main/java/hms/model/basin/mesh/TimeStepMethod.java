package hms.model.basin.mesh;

import hms.Messages;

/**
 * How the 2D solver picks its time step: ADAPTIVE holds a Courant number below a limit, FIXED uses
 * the maximum time step throughout. getName is the name written to and read from the basin file;
 * getDisplayName is the text the settings panel offers for the method.
 */
public enum TimeStepMethod {
	ADAPTIVE("Adaptive", "TDW_TimeStepMethodAdaptive"),
	FIXED("Fixed", "TDW_TimeStepMethodFixed");

	private final String name;
	private final String displayKey;

	TimeStepMethod(String name, String displayKey) {
		this.name = name;
		this.displayKey = displayKey;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return Messages.getString(displayKey);
	}

	@Override
	public String toString() {
		return name;
	}
}
