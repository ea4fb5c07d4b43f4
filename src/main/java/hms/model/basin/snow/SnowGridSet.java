package hms.model.basin.snow;

import hms.model.DoubleParameter;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.grid.DataItem;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The settings a temperature-index snow method reads from and writes to its basin file block:
 * its ten temperature-index parameters and the names of the data it starts from. Snow water
 * equivalent, cold content and cold content ATI are grids of the grid store; elevation,
 * interception, storage, liquid water and melt rate ATI are tables of the paired-data store,
 * found by name. A getter asked to resolve looks the name up again; otherwise it gives what the
 * last lookup found.
 */
public class SnowGridSet
{
	/** The data a method can name, with the property key each name is stored under. */
	enum Data
	{
		SWE("SweDataName"),
		COLD_CONTENT("ColdContentDataName"),
		COLD_CONTENT_ATI("ColdContentAtiDataName"),
		ELEVATION("ElevationDataName"),
		INTERCEPTION("InterceptionDataName"),
		STORAGE("StorageDataName"),
		LIQUID("LiquidDataName"),
		MELT_RATE_ATI("MeltRateAtiDataName");

		final String key;

		Data( String key )
		{
			this.key = key;
		}
	}

	private final TemperatureIndexSnowBase owner;
	private final Map<Data, String> names = new EnumMap<>( Data.class );
	private final Map<Data, Object> resolved = new EnumMap<>( Data.class );

	SnowGridSet( TemperatureIndexSnowBase owner )
	{
		this.owner = owner;
	}

	SnowGridSet( SnowGridSet that, TemperatureIndexSnowBase owner )
	{
		this.owner = owner;
		this.names.putAll( that.names );
	}

	String getName( Data data )
	{
		return names.get( data );
	}

	void setName( Data data, String name )
	{
		names.put( data, name );
		resolved.remove( data );
	}

	private DataItem grid( Data data, GridType type, boolean resolve )
	{
		if ( resolve )
		{
			String name = names.get( data );
			DataItem item = null;
			if ( name != null && name.length() > 0 )
			{
				item = ModelRegistry.getRecordStore().getGrid( name, type );
			}
			resolved.put( data, item );
		}
		return (DataItem) resolved.get( data );
	}

	private TableData table( Data data, boolean resolve )
	{
		if ( resolve )
		{
			String name = names.get( data );
			TableData item = null;
			if ( name != null && name.length() > 0 )
			{
				for ( PairedDataType type : PairedDataType.values() )
				{
					item = ModelRegistry.getPairedDataManager().getTable( name, type );
					if ( item != null )
					{
						break;
					}
				}
			}
			resolved.put( data, item );
		}
		return (TableData) resolved.get( data );
	}

	public DataItem getSweData( boolean resolve )
	{
		return grid( Data.SWE, GridType.SNOW_WATER_EQUIVALENT, resolve );
	}

	public DataItem getColdContentData( boolean resolve )
	{
		return grid( Data.COLD_CONTENT, GridType.COLD_CONTENT, resolve );
	}

	public DataItem getColdContentAtiData( boolean resolve )
	{
		return grid( Data.COLD_CONTENT_ATI, GridType.COLD_CONTENT_ATI, resolve );
	}

	public TableData getElevationData( boolean resolve )
	{
		return table( Data.ELEVATION, resolve );
	}

	public TableData getInterceptionData( boolean resolve )
	{
		return table( Data.INTERCEPTION, resolve );
	}

	public TableData getStorageData( boolean resolve )
	{
		return table( Data.STORAGE, resolve );
	}

	public TableData getLiquidData( boolean resolve )
	{
		return table( Data.LIQUID, resolve );
	}

	public TableData getMeltRateAtiData( boolean resolve )
	{
		return table( Data.MELT_RATE_ATI, resolve );
	}

	/**
	 * Takes the temperature-index parameters and the data names from the entries not yet
	 * processed, and marks each entry it takes.
	 */
	public void readProperties( List<PropertyEntry> propertyList )
	{
		for ( PropertyEntry pe : propertyList )
		{
			if ( pe.processed )
			{
				continue;
			}
			TemperatureIndexParameter id = TemperatureIndexParameter.fromName( pe.key );
			if ( id != TemperatureIndexParameter.UNDEFINED )
			{
				owner.assignParameterValue( owner.getParameter( id ), DoubleParameter.toHecDouble( pe.value ) );
				pe.processed = true;
				continue;
			}
			for ( Data data : Data.values() )
			{
				if ( data.key.equalsIgnoreCase( pe.key ) )
				{
					setName( data, pe.value );
					pe.processed = true;
					break;
				}
			}
		}
	}

	/**
	 * Writes the defined parameters, then the non-empty data names, and a blank line when
	 * anything was written.
	 */
	public int print( PrintWriter out )
	{
		int count = 0;
		for ( TemperatureIndexParameter id : TemperatureIndexParameter.values() )
		{
			if ( id != TemperatureIndexParameter.UNDEFINED )
			{
				count += owner.getParameter( id ).print( out );
			}
		}
		for ( Data data : Data.values() )
		{
			String name = names.get( data );
			if ( name != null && name.length() > 0 )
			{
				out.println( "     " + data.key + ": " + name );
				count++;
			}
		}
		if ( count > 0 )
		{
			out.println();
		}
		return count;
	}
}
