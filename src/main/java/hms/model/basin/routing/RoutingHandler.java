package hms.model.basin.routing;

import hms.model.basin.SubbasinBase;

/**
 * The handler of a subbasin's snow component. The subbasin's own step computes the snow of its
 * bands (or cells) before anything else, so the water its stepper takes (getInflowRate) is already
 * the snow's outflow: the handler's state passes it on.
 */
public class RoutingHandler
{
	private final SubbasinBase owner;
	private RoutingComponent component;

	private RoutingHandler( SubbasinBase owner )
	{
		this.owner = owner;
	}

	/** A handler of the component for the subbasin. */
	public static RoutingHandler create( RoutingComponent component, SubbasinBase owner )
	{
		RoutingHandler handler = new RoutingHandler( owner );
		handler.component = component;
		return handler;
	}

	public void initialize( RoutingComponent component )
	{
		this.component = component;
	}

	public RoutingState getState()
	{
		return new NoRouting( owner );
	}
}
