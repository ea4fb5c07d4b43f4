package hms.model.basin;

/**
 * Base of 003's listeners on an open basin network. It registers with the basin when made and
 * stays registered until detach (also called unregister or dispose). The basin calls the
 * callbacks below; each default does nothing, and a subclass overrides the ones it needs.
 */
public class ListenerBase
{
	private Basin basin;
	private final String basinName;

	public ListenerBase( Basin basin )
	{
		this.basin = basin;
		this.basinName = basin.name();
		basin.addListener( this );
	}

	/** The name of the basin listened to (kept after detach). */
	public String getBasinName()
	{
		return basin != null ? basin.name() : basinName;
	}

	/** Stops listening; a second call does nothing. */
	public void detach()
	{
		if ( basin != null )
			basin.removeListener( this );
		basin = null;
	}

	public void unregister()
	{
		detach();
	}

	public void dispose()
	{
		detach();
	}

	// -- Callbacks (default: nothing) -----------------------------------

	/** The basin was renamed. */
	public void nameChanged( String newName ) {}
	public void elementAdded( BasinElement2 element ) {}
	public void elementRemoved( BasinElement2 element ) {}
	public void elementRenamed( String oldName, String newName ) {}
	public void elementPropertiesChanged( BasinElement2 element ) {}
	/** An element's parameters changed. */
	public void elementModified( BasinElement2 element ) {}
	public void onModelChanged( BasinElement2 element ) {}
	public void elementMethodsChanged( BasinElement2 element ) {}
	public void canopyMethodChanged( BasinElement2 element ) {}
	public void surfaceMethodChanged( BasinElement2 element ) {}
	public void lossMethodChanged( BasinElement2 element ) {}
	public void transformMethodChanged( BasinElement2 element ) {}
	public void baseflowMethodChanged( BasinElement2 element ) {}
	public void routingMethodChanged( BasinElement2 element ) {}
	public void lossGainMethodChanged( BasinElement2 element ) {}
	public void erosionMethodChanged( BasinElement2 element ) {}
	public void sedimentMethodChanged( BasinElement2 element ) {}
	public void diversionMethodChanged( BasinElement2 element ) {}
	public void reservoirMethodChanged( BasinElement2 element ) {}
	public void sourceMethodChanged( BasinElement2 element ) {}
	public void sinkMethodChanged( BasinElement2 element ) {}
	public void nutrientMethodChanged( BasinElement2 element ) {}
	/** The basin's changed flag was set or cleared. */
	public void changed( boolean modified ) {}
	public void computeStateChanged( boolean computed ) {}
	public void onRecalc( int totalRunTime ) {}
	public void onTypeChanged( int oldType ) {}
	public void onNameChanged( String newName ) {}
}
