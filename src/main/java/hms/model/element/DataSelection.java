package hms.model.element;

import hms.model.project.ControlHandle;

/**
 * What the results views and the output selection ask of the selected compute: its name and
 * kind, the basin and met models it computes (by name, which is their key in the project) and
 * whether it has results. Every ComputeResult is one; 002's result frames and the animation
 * toolbar take the current compute under this name.
 */
public interface DataSelection {
	String getName();

	ComponentType getType();

	String getBasinName();

	String getMetName();

	boolean hasResults();

	/** The key the project finds the basin model by: its name. */
	default String getBasinKey() {
		return getBasinName();
	}

	/** The control specification the compute runs over; null when it has none of its own. */
	default ControlHandle getControl() {
		return null;
	}

	/** The key the project finds the met model by: its name. */
	default String getMetKey() {
		return getMetName();
	}
}
