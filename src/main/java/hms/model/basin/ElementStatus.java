package hms.model.basin;

/**
 * Whether an element takes part in a compute: an inactive element (BasinElement2.setEnabled
 * false) is left out, and a gridded compute leaves its cells out of the output grids.
 */
public enum ElementStatus
{
	ACTIVE,
	INACTIVE;

	public boolean isInactive()
	{
		return this == INACTIVE;
	}

	/** Whether the element takes part in the compute (a subbasin's checks warn when it does not). */
	public boolean isOk()
	{
		return this == ACTIVE;
	}
}
