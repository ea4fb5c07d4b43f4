package hms.model.basin;

/**
 * The kind of a reservoir element's outlet, as a change event carries it. Only
 * BasinListenerAdapter names it, as the argument of an empty change handler; nothing in the tree
 * reads a value from it.
 */
public final class OutletType
{
	private OutletType()
	{
	}
}
