/*
 * Keeps the storm panel's pattern display in step with a specified-pattern object. A duration
 * change rewrites the pattern text and a name change reselects the pattern entry. release detaches
 * from the pattern and clears target, so later events fall into the NullPointerException catch and
 * are dropped.
 */
package hms.gui.editors;

import hms.ParamRange;
import hms.model.met.frequency.SpecifiedPattern;
import hms.model.met.frequency.SpecifiedPatternListener;

/**
 * A class to implement the model watching function for the storm editor's pattern display
 */
class MetRefreshListener extends SpecifiedPatternListener
{
	/** the editor to refresh with the event updates */
	private HypotheticalStormPanel target;

	/**
	 * Create and install a new model watcher
	 */
	public MetRefreshListener( HypotheticalStormPanel parent, SpecifiedPattern instance )
	{
		super(instance);
		target=parent;
	}

	@Override
	public void release()
	{
		super.release();
		target=null;
	}

	/**
	 * When the storm duration is changed then we need to update the pattern text
	 * @param obj the new value
	 */
	@Override
	public void onStormDurationChanged( ParamRange obj )
	{
		try {
			target.updatePatternText();
		} catch (NullPointerException ex) { /* component disposed */ }
	}
	
	/**
	 * When the pattern name changes then we need to update the selection box to match
	 * @param obj the new value
	 */
	@Override
	public void onPatternNameChanged( String obj )
	{
		try {
			// The new name in obj is not read; the panel is only told to update its selection,
			// with false passed through unchanged.
			target.updatePatternSelection(false);
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
