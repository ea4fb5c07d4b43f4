package hms.model.basin.identifiers;

/**
 * A grid cell of a subbasin as the gridded met methods read it: the subbasin's name, and the
 * cell's column (index) and row (slot) in the grid.
 */
public record CellIdentifier( String getName, int getIndex, int getSlot ) implements IndexedIdentifier
{
	@Override
	public boolean isValid()
	{
		return true;
	}
}
