package hms.model.basin.routing;

import hms.model.basin.SubbasinBase;

/** No snow state of its own: the water coming in is passed on as it is. */
public class NoRouting implements RoutingState
{
	private final SubbasinBase owner;

	public NoRouting( SubbasinBase owner )
	{
		this.owner = owner;
	}

	@Override
	public double route( double inflow )
	{
		return inflow;
	}
}
