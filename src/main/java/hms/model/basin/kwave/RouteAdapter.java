package hms.model.basin.kwave;

import hms.ParamRange;

/**
 * An observer of a kinematic wave route's channel (an editor panel): made for the route, it is
 * told of changes to the channel's parameters until it is detached. The hooks do nothing here; a
 * subclass overrides those it needs.
 */
public abstract class RouteAdapter
{
	private KinematicWaveRoute route;

	protected RouteAdapter( KinematicWaveRoute route )
	{
		this.route = route;
		route.addAdapter( this );
	}

	/** Stops the notifications. */
	public void detach()
	{
		if ( route != null )
		{
			route.removeAdapter( this );
			route = null;
		}
	}

	public KinematicWaveRoute getRoute()
	{
		return route;
	}

	/** A parameter's lower limit was set. */
	public void onMinimumSet( ParamRange value )
	{
	}

	/** A parameter's upper limit was set. */
	public void onMaximumSet( ParamRange value )
	{
	}

	/** A parameter was set to its default. */
	public void onDefaultSet( ParamRange value )
	{
	}

	/** A parameter was reset. */
	public void onResetSet( ParamRange value )
	{
	}
}
