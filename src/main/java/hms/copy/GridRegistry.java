package hms.copy;

import hms.model.data.GridRecord;
import hms.model.data.ModelRegistry;

/**
 * Makes new grid data components in the open project's grid data (the record store), which
 * tells its listeners (the explorer) of the new grid.
 */
public final class GridRegistry
{
    private GridRegistry()
    {
    }

    /** Creates the grid; null when the store refuses it (name taken, saving not permitted). */
    public static GridRecord register( GridDefinition definition )
    {
	return ModelRegistry.getRecordStore().createGridData( definition.getName(),
							      definition.getDescription(), definition.getType() );
    }
}
