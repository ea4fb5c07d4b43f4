package hms.model.basin;

/**
 * Where a gridded loss or groundwater parameter takes its values from: a state grid named in the
 * basin, or values specified in the element editor.
 */
public enum ValueSource
{
	STATE_GRID,
	SPECIFIED_VALUES;

	/** The constant's name, by which the source combos select it. */
	public String getName()
	{
		return name();
	}
}
