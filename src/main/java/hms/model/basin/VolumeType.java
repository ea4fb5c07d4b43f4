package hms.model.basin;

/**
 * The kind of volume a reservoir element's storage is given in, as a change event carries it. Only
 * BasinListenerAdapter names it, as the argument of an empty change handler; nothing in the tree
 * reads a value from it.
 */
public final class VolumeType
{
	private VolumeType()
	{
	}
}
