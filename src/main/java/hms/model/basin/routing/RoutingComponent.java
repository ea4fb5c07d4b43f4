package hms.model.basin.routing;

/**
 * The snow component of a subbasin as its routing handler takes it (updateRoutingHandler): the
 * subbasin's snow by elevation band or on its grid, SnowMethod.RoutingComponent.
 */
public abstract class RoutingComponent
{
}
