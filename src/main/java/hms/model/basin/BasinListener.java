package hms.model.basin;

/**
 * Base of 002's listeners on an open basin network. It registers with the basin when made and
 * stays registered until dispose (also detach, release or unregister). The basin calls the
 * callbacks below; each default does nothing, and a subclass overrides the ones it needs.
 */
public class BasinListener
{
	private Basin basin;

	public BasinListener( Basin basin )
	{
		this.basin = basin;
		basin.addListener( this );
	}

	/** Listens to the basin that holds the reach (001's reach listeners, BasinEventAdapter). */
	public BasinListener( ReachElement reach )
	{
		this( reach.getBasin() );
	}

	/** The basin listened to; null after dispose. */
	public Basin getBasin()
	{
		return basin;
	}

	/** Stops listening; a second call does nothing. */
	public void dispose()
	{
		if ( basin != null )
			basin.removeListener( this );
		basin = null;
	}

	public void detach()
	{
		dispose();
	}

	public void release()
	{
		dispose();
	}

	public void unregister()
	{
		dispose();
	}

	// -- Callbacks (default: nothing) -----------------------------------

	/** The basin was renamed. */
	public void nameChanged( String basinName ) {}
	public void onElementAdded( BasinElement4 element ) {}
	public void onElementRemoved( BasinElement4 element ) {}
	/** An element was renamed. */
	public void onNameChanged( String oldName, String newName ) {}
	/** The basin's changed flag was set or cleared. */
	public void onDirtyChanged( boolean dirty ) {}
	/** Something in the basin changed. */
	public void basinChanged() {}
	/** An element's parameters changed. */
	public void onBasinChanged( BasinElement4 element ) {}
	/** A drawn layer of the basin ("Icons" ...) must be redrawn. */
	public void layerChanged( String layer ) {}
	public void onBasinUpdate( BasinElement4 element ) {}
	public void onSelect() {}
}
