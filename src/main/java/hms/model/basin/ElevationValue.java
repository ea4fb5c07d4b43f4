package hms.model.basin;

/**
 * An elevation of an element (a reservoir's stage reference), as a change event carries it. Only
 * BasinListenerAdapter names it, as the argument of an empty change handler; nothing in the tree
 * reads a value from it.
 */
public final class ElevationValue
{
	private ElevationValue()
	{
	}
}
