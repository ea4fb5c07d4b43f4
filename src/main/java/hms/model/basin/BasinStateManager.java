package hms.model.basin;

import hms.model.data.BasinState;

/**
 * Holds the basin state the precipitation methods set (the gridded precipitation's unit system,
 * the MetSim storm grids in use or not) for the whole program.
 */
public final class BasinStateManager
{
	private static volatile BasinState state;

	private BasinStateManager()
	{
	}

	public static void setState( BasinState newState )
	{
		state = newState;
	}

	/** The state set last; null before any method has set one. */
	public static BasinState getState()
	{
		return state;
	}
}
