package hms.model.basin.greenampt;

/**
 * Base of the listeners on a loss method's parameters. Constructing one registers it with the
 * loss method it listens to, whose change notifications then reach it; unregister takes it off.
 */
public abstract class LossParameterListener
{
	/** The loss method listened to; null once unregistered. */
	private BasinElement source;

	protected LossParameterListener( BasinElement source )
	{
		this.source = source;
		synchronized ( source.listeners )
		{
			source.listeners.add( this );
		}
	}

	/** Stops listening; repeated calls do nothing. */
	public void unregister()
	{
		BasinElement s = source;
		if ( s == null )
		{
			return;
		}
		synchronized ( s.listeners )
		{
			s.listeners.remove( this );
		}
		source = null;
	}
}
