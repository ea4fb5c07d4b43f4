package hms.model.basin;

/**
 * Base of 001's observers of an open basin network. It registers with the basin when made and
 * stays registered until release (or dispose). The basin calls the callbacks below; each default
 * does nothing, and a subclass overrides the ones it needs.
 */
public class BasinObserver2
{
	private Basin basin;

	public BasinObserver2( Basin basin )
	{
		this.basin = basin;
		basin.addListener( this );
	}

	/** Stops observing; a second call does nothing. */
	public void release()
	{
		if ( basin != null )
			basin.removeListener( this );
		basin = null;
	}

	public void dispose()
	{
		release();
	}

	// -- Callbacks (default: nothing) -----------------------------------

	public void elementAdded( BasinElement4 element ) {}
	public void elementRemoved( BasinElement4 element ) {}
	public void elementRenamed( String oldName, String newName ) {}
	/** An element entry was renamed from the first name to the second. */
	public void onEntryChanged( String oldName, String newName ) {}
	/** The basin was renamed. */
	public void onTextChanged( String basinName ) {}
}
