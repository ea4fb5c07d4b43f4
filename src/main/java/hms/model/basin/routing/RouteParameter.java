package hms.model.basin.routing;

/**
 * A parameter of a reach's routing method, as a change event carries it. Only BasinListenerAdapter
 * names it, as the argument of an empty change handler; nothing in the tree reads a value from it.
 */
public final class RouteParameter
{
	private RouteParameter()
	{
	}
}
