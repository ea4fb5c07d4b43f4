package hms.model.basin;

/**
 * How an element passes on flow in excess of what it can hold, as a change event carries it. Only
 * BasinListenerAdapter names it, as the argument of an empty change handler; nothing in the tree
 * reads a value from it.
 */
public final class ExcessFlowType
{
	private ExcessFlowType()
	{
	}
}
