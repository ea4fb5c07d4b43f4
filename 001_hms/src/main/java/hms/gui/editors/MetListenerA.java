/*
 * Forwards storm-element notifications to a HypotheticalStormPanel so that its fields follow the
 * model. Parameter events refresh the depth field and removals refresh the area field. Pattern or
 * rainfall-type changes rebuild the matching helpers. Listening starts in the superclass
 * constructor and stops in release, which also clears target. Every handler catches the
 * NullPointerException that an event raises once target is null, so late events are dropped.
 */
package hms.gui.editors;

import hms.ParamRange;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.PrecipHandlerAdapter;
import hms.model.met.frequency.RainfallType;
import hms.model.met.frequency.StormPatternType;

/**
 * A class to implement event watching for the hypothetical storm element editor
 */
class MetListenerA extends PrecipHandlerAdapter {
	/** the editor to refresh with the event updates */
	private HypotheticalStormPanel target;

	/**
	 * Create and install a new met associate watcher
	 */
	public MetListenerA(HypotheticalStormPanel parent, HypotheticalStorm stormMet) {
		super(stormMet);
		target = parent;
	}

	/**
	 * Stop and release the managed event source
	 */
	@Override
	public void release() {
		super.release();
		target = null;
	}

	/**
	 * When a storm parameter is updated
	 * then update the depth field to match the model state
	 * @param obj the updated instance
	 */
	@Override
	public void onEvent(ParamRange obj) {
		try {
			target.updateDepthField();
		} catch (NullPointerException ex) { /* component disposed */ }
	}
	
	/**
	 * When the storm pattern is updated
	 * then the editor needs to be updated 
	 * @param method the new method in use
	 */
	@Override
	public void onStormPattern(StormPatternType method) {
		try {
			// Both helpers are rebuilt before updateMethod(false) runs; the method argument is not
			// used here.
			target.initPatternHelper();
			target.initAreaDependentHelper();
			target.updateMethod(false);
		} catch (NullPointerException ex) { /* component disposed */ }
	}
	
	/**
	 * When the type of rainfall is updated then the editor needs to be updated
	 *  @param type the new mode
	 */
	@Override
	public void onRainfallType(RainfallType type) {
		try {
			// The type argument is not read; the user-specified section is initialised before the
			// area reduction update.
			target.initUserSpecified();
			target.updateAreaReduction(false);
		} catch (NullPointerException ex) { /* component disposed */ }
	}

	/**
	 * When the storm parameter is removed
	 * then update the area field to match the model state
	 * @param obj the updated instance
	 */
	@Override
	public void onEventRemoved(ParamRange obj) {
		try {
			target.updateAreaField();
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
