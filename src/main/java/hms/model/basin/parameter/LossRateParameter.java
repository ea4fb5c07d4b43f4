package hms.model.basin.parameter;

/**
 * A parameter of a subbasin's loss-rate method, as a change event carries it. Only
 * BasinListenerAdapter names it, as the argument of an empty change handler; nothing in the tree
 * reads a value from it.
 */
public final class LossRateParameter
{
	private LossRateParameter()
	{
	}
}
