package hms.model.basin.kwave;

/**
 * How a kinematic-wave reach starts a run: with the outflow equal to the combined inflow, or with
 * an outflow the user specifies.
 */
public enum OutflowType
{
	COMBINED_INFLOW,
	SPECIFIED_OUTFLOW
}
