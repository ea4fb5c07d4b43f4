/*
 * Watches a data catalog for paired data being added, removed or replaced, and refreshes the parts
 * of the storm panel that depend on it. All three callbacks share one dispatch: area-reduction
 * tables refresh the area-reduction controls, percent tables refresh the pattern and its choice
 * list, and any other type is ignored. release clears target, after which callbacks do nothing.
 */
package hms.gui.editors;

import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

/**
 * A class to implement paired data event watching for the hypothetical storm editor
 */
class DataListener extends PairedDataEditor
{
	/** the editor to refresh with the event updates */
	protected HypotheticalStormPanel target;

	/**
	 * Create and install a new data watcher for the given catalog
	 * @param parent the editor to update
	 * @param instance the catalog of data objects to watch
	 */
	public DataListener( HypotheticalStormPanel parent, DataCatalog instance )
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
	 * Add callback for paired data addition
	 * @param obj the created object
	 */
	@Override
	public void addPairedData( PairedData obj ) {
		try {
			// Only the object's type is read, so a replacement or removal takes the same path as
			// an add. A null obj or null type throws NullPointerException, which the catch below
			// swallows.
			if( obj.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR) ) {
				if( target != null )
					target.refreshAreaReduction();
			} else if( obj.getType().equals(PairedDataType.PERCENT_TABLE) ) {
				if( target != null ) {
					// The pattern is refreshed before the choice list is rebuilt, in the same
					// order in every callback.
					target.refreshPattern();
					target.updatePatternChoices();
				}
			}
		} catch (NullPointerException ex) { /* ignore for null editor */ }
	}

	/**
	 * Remove callback for paired data deletion
	 * @param obj the removed object
	 */
	@Override
	public void removePairedData( PairedData obj )
	{
		try {
			if( obj.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR) ) {
				if( target != null )
					target.refreshAreaReduction();
			} else if( obj.getType().equals(PairedDataType.PERCENT_TABLE) ) {
				if( target != null ) {
					target.refreshPattern();
					target.updatePatternChoices();
				}
			}
		} catch (NullPointerException ex) { /* ignore for null editor */ }
	}

	/**
	 * Replace callback for paired data replacement
	 * @param oldName name of the object being replaced
	 * @param obj the new object
	 */
	@Override
	public void replacePairedData( String oldName, PairedData obj ) {
		try {
			if( obj.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR) ) {
				if( target != null )
					target.refreshAreaReduction();
			} else if( obj.getType().equals(PairedDataType.PERCENT_TABLE) ) {
				if( target != null ) {
					target.refreshPattern();
					target.updatePatternChoices();
				}
			}
		} catch (NullPointerException ex) { /* ignore for null editor */ }
	}
}
