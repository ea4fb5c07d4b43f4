/*
 * Watches an area-reduction method and, when its user table name changes, asks the storm panel to
 * update its user-table controls with updateArUser(false). release detaches the listener and
 * clears target, and events arriving after that are swallowed by the NullPointerException catch.
 */
package hms.gui.editors;

import hms.model.met.frequency.TableNameListener;
import hms.model.met.frequency.TableAreaReduction;

/**
 * A class to implement event watching for the area reduction method of the storm editor
 */
class MetFlagListener extends TableNameListener
{
	/** the editor to refresh with the event updates */
	private HypotheticalStormPanel target;

	/**
	 * Create and install a new method watcher
	 * @param parent the editor to update
	 * @param instance the API object watched for events
	 */
	public MetFlagListener( HypotheticalStormPanel parent, TableAreaReduction instance )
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
	 * When the user table name changes then we need to adjust the state of the UI
	 * @param obj the new value
	 */
	@Override
	public void onTableNameChanged(String obj) {
		try {
			// The new table name in obj is not passed on.
			target.updateArUser(false);
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
