package hms.model.basin.surface;

/** Helpers of the burn infiltration limit's listeners. */
public final class BurnModels
{
	private BurnModels()
	{
	}

	/** Takes the listener off its limit. */
	public static void unregister( BurnModelListener listener )
	{
		listener.unregister();
	}
}
