package hms.model.basin;

/**
 * A basin-wide computation run event passed to BasinObserver's run callbacks.
 */
public class BasinEvent
{
	private final Basin basin;

	public BasinEvent( Basin basin )
	{
		this.basin = basin;
	}

	/** The basin being computed. */
	public Basin getBasin()
	{
		return basin;
	}
}
