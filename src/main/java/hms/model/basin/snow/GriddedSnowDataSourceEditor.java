package hms.model.basin.snow;

import hms.model.data.DataSourceEditor;
import hms.model.data.GridManager;
import hms.model.data.GridRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the grid store for a gridded snow method and keeps the list of the data the method
 * starts from (its snow water equivalent, cold content and cold content ATI grids and its
 * elevation, interception, storage, liquid water and melt rate ATI data). initializeSources takes
 * that list afresh from the method; each grid record in it is registered as a source.
 */
public class GriddedSnowDataSourceEditor extends DataSourceEditor
{
	private final GriddedSnowSource owner;
	private final List<Object> sources = new ArrayList<>();

	public GriddedSnowDataSourceEditor( GriddedSnowSource owner, GridManager store )
	{
		super( store );
		this.owner = owner;
	}

	/** Takes the method's data afresh; data the method does not name is left out. */
	public void initializeSources()
	{
		for ( Object source : sources )
		{
			if ( source instanceof GridRecord record )
			{
				removeSource( record );
			}
		}
		sources.clear();
		add( owner.getSweDataGrid() );
		add( owner.getCcDataGrid() );
		add( owner.getCcAtiDataGrid() );
		add( owner.getElevationDataGrid() );
		add( owner.getInterceptionDataGrid() );
		add( owner.getStorageDataGrid() );
		add( owner.getLiquidDataGrid() );
		add( owner.getMeltAtiDataGrid() );
	}

	private void add( Object source )
	{
		if ( source == null )
		{
			return;
		}
		sources.add( source );
		if ( source instanceof GridRecord record )
		{
			addSource( record );
		}
	}
}
