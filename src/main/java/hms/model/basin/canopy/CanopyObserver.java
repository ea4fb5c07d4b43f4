package hms.model.basin.canopy;

/**
 * Base of the listeners on a simple canopy's settings (BasinCanopy). Constructing one registers it
 * with the canopy it listens to; unregister takes it off again.
 */
public abstract class CanopyObserver
{
	/** The canopy listened to; null once unregistered. */
	private BasinCanopy source;

	protected CanopyObserver( BasinCanopy source )
	{
		this.source = source;
		if ( source != null )
		{
			source.addListener( this );
		}
	}

	/** Stops listening; repeated calls do nothing. */
	public void unregister()
	{
		BasinCanopy s = source;
		if ( s == null )
		{
			return;
		}
		s.removeListener( this );
		source = null;
	}
}
