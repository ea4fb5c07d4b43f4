package hms.model.basin.snow;

import hms.model.data.GridManager;

/** The data source of the gridded hybrid snow model's initial grids (SnowDataSource). */
public class SnowDataSourceEditor extends SnowDataSource
{
	public SnowDataSourceEditor( BasinComponent owner, GridManager store )
	{
		super( owner, store );
	}
}
