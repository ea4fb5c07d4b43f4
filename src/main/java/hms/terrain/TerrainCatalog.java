package hms.terrain;

import hms.model.basin.GridCell;
import hms.model.basin.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The terrain cells of a basin by element: each gridded subbasin registers the grid cells it
 * computes on (their column, row and elevation), and the gridded snow methods look a cell's
 * terrain up by its identifier.
 */
public class TerrainCatalog
{
	private final Map<Identifier, GridCell> cells = new HashMap<>();

	public void add( Identifier identifier, GridCell cell )
	{
		if ( identifier != null )
			cells.put( identifier, cell );
	}

	/** The identifiers of the registered cells. */
	public Set<Identifier> getIdentifiers()
	{
		return cells.keySet();
	}

	/** The terrain cell of the identifier; null when none is registered. */
	public GridCell getGrid( Identifier identifier )
	{
		return identifier == null ? null : cells.get( identifier );
	}
}
