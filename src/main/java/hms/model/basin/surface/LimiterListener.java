package hms.model.basin.surface;

/**
 * Base of the listeners on an infiltration limit. Constructing one registers it with the limit,
 * whose change notifications then reach it; unregister takes it off.
 */
public class LimiterListener
{
	private InfiltrationLimit limit;

	public LimiterListener( InfiltrationLimit limit )
	{
		this.limit = limit;
		limit.addListener( this );
	}

	/** Stops listening; repeated calls do nothing. */
	public void unregister()
	{
		if ( limit != null )
		{
			limit.removeListener( this );
			limit = null;
		}
	}
}
