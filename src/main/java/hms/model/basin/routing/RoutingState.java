package hms.model.basin.routing;

/** The state of a subbasin's snow in a step, as the stepper passes the water coming in through it. */
public interface RoutingState
{
	/** The water (M3/S) the step's inflow gives after the snow. */
	double route( double inflow );
}
