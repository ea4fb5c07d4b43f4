package hms.model.basin.snow;

import hms.model.data.DataSourceEditor;
import hms.model.data.GridManager;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.grid.DataItem;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The data source of a gridded snow component's initial grids: the record store it watches for
 * the component, and the name of the data source (the store's grid the component reads, given in
 * the component's block as "Data Source"). It registers itself as the component's source editor.
 */
public class SnowDataSource extends DataSourceEditor
{
	private final BasinComponent owner;
	private final GridManager store;
	private String sourceName = "";

	public SnowDataSource( BasinComponent owner, GridManager store )
	{
		super( store );
		this.owner = owner;
		this.store = store;
		owner.setSourceEditor( this );
	}

	public BasinComponent getOwner()
	{
		return owner;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	public void setSourceName( String name )
	{
		sourceName = name == null ? "" : name.trim();
	}

	/** The store's record of the source's name (of any kind); null without one. */
	public DataItem getDataItem( boolean report )
	{
		if ( store == null || sourceName.isEmpty() )
			return null;
		for ( GridType type : GridType.values() )
		{
			GridRecord record = store.findRecord( sourceName, type );
			if ( record != null )
				return record;
		}
		return null;
	}

	/** Takes the "Data Source" entry no other reader took. */
	public void readProperties( List<PropertyEntry> entries )
	{
		for ( PropertyEntry entry : entries )
		{
			if ( entry.processed || entry.consumed || entry.key == null )
				continue;
			if ( entry.key.replace( " ", "" ).equalsIgnoreCase( "DataSource" ) )
			{
				setSourceName( entry.value );
				entry.processed = true;
				entry.consumed = true;
			}
		}
	}

	/** Writes the data source's name when one is set. */
	public void writeProperties( PrintWriter out )
	{
		if ( !sourceName.isEmpty() )
			out.println( "     Data Source: " + sourceName );
	}
}
