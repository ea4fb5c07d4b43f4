package hms.model.basin.kwave;

/**
 * How a channel route solves its reach (003 also calls it SolverMethod): the kinematic-wave
 * channel solves the kinematic wave equations; a Muskingum-Cunge route over an eight-point cross
 * section uses EIGHT_POINT.
 */
public enum RoutingType
{
	KINEMATIC_WAVE,
	EIGHT_POINT
}
