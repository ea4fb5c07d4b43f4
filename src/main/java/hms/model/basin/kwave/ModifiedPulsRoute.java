package hms.model.basin.kwave;

import hec.model.PairedValues;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Modified Puls routing of a reach through its storage-outflow table (paired data: storage in
 * 1000 M3, or AC-FT in English units, against outflow), split into equal subreaches that each hold
 * their share of the storage. Over a period of dt seconds each subreach's outflow O2 satisfies
 * 2 S(O2) / dt + O2 = I1 + I2 + 2 S(O1) / dt - O1, the storage at an outflow interpolated linearly
 * in the table and extended along its end segments. Without the table the reach passes its
 * inflow.
 */
public class ModifiedPulsRoute extends RouteMethod
{
	private final Attribute2 subreaches;
	private String storageOutflowTable = "";
	private PairedValues table;
	/** The outflow of each subreach at the end of the last period. */
	private double[] subreachOutflow = new double[ 0 ];

	public ModifiedPulsRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		subreaches = addParameter( "Subreaches", 1, 100, 0, "" );
	}

	public ModifiedPulsRoute( ModifiedPulsRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.MODIFIED_PULS;
	}

	public String getStorageOutflowTable()
	{
		return storageOutflowTable;
	}

	public void setStorageOutflowTable( String name )
	{
		storageOutflowTable = name == null ? "" : name.trim();
		table = null;
	}

	/** Uses the table's rows directly (storage, outflow) instead of the project's paired data. */
	public void setTable( PairedValues rows )
	{
		table = rows;
	}

	private int unitSystem()
	{
		return reach == null || reach.getNetwork() == null ? 2 : reach.getNetwork().getUnitSystem();
	}

	/** The project's table of that name is read again for the run. */
	@Override
	public void prepare()
	{
		super.prepare();
		if ( !storageOutflowTable.isEmpty() )
		{
			TableData data = ModelRegistry.findPairedData( storageOutflowTable,
				PairedDataType.STORAGE_OUTFLOW_TABLE );
			if ( data != null )
			{
				data.refresh();
				table = data.getPairedValues( unitSystem() );
			}
		}
	}

	private int subreachCount()
	{
		double steps = valueOf( subreaches );
		return steps == MISSING ? 1 : Math.max( 1, (int) Math.round( steps ) );
	}

	/** The volume of one storage unit: 1000 M3, or an acre-foot in FT3. */
	private double storageUnit()
	{
		return unitSystem() == 1 ? 43560.0 : 1000.0;
	}

	@Override
	protected void startRouting( double initialOutflow )
	{
		subreachOutflow = new double[ subreachCount() ];
		Arrays.fill( subreachOutflow, Math.max( initialOutflow, 0.0 ) );
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		if ( table == null || table.getXArray().length == 0 )
		{
			return inflowEnd;
		}
		int n = subreachCount();
		if ( subreachOutflow.length != n )
		{
			startRouting( outflowStart );
		}
		double factor = 2.0 * storageUnit() / ( n * minutes * 60.0 );
		double[] storage = table.getXArray();
		double[] outflows = table.getYArray();
		double upstreamStart = Math.max( inflowStart, 0.0 );
		double upstreamEnd = Math.max( inflowEnd, 0.0 );
		for ( int i = 0; i < n; i++ )
		{
			double downstreamStart = subreachOutflow[ i ];
			double known = upstreamStart + upstreamEnd + factor * interpolate( outflows, storage, downstreamStart )
				- downstreamStart;
			double downstreamEnd = solve( known, flow -> factor * interpolate( outflows, storage, flow ) + flow, known );
			subreachOutflow[ i ] = downstreamEnd;
			upstreamStart = downstreamStart;
			upstreamEnd = downstreamEnd;
		}
		return upstreamEnd;
	}

	/** Linear interpolation in ascending from-values, extended along the end segments. */
	private static double interpolate( double[] from, double[] to, double value )
	{
		int n = Math.min( from.length, to.length );
		if ( n == 1 )
		{
			return to[ 0 ];
		}
		int j = 1;
		while ( j < n - 1 && from[ j ] < value )
		{
			j++;
		}
		double a = from[ j - 1 ];
		double b = from[ j ];
		return b == a ? to[ j ] : to[ j - 1 ] + ( value - a ) / ( b - a ) * ( to[ j ] - to[ j - 1 ] );
	}

	@Override
	public void readProperties( List< PropertyEntry > records )
	{
		super.readProperties( records );
		for ( PropertyEntry record : records )
		{
			if ( !record.handled && record.name.replace( " ", "" ).equalsIgnoreCase( "Storage-OutflowTable" ) )
			{
				record.handled = true;
				setStorageOutflowTable( record.value );
			}
		}
	}

	@Override
	public int writeTo( PrintWriter writer )
	{
		super.writeTo( writer );
		if ( !storageOutflowTable.isEmpty() )
		{
			writer.println( "     Storage-Outflow Table: " + storageOutflowTable );
		}
		return 0;
	}

	/** The parameters not set, and the table when none is named. */
	@Override
	public int countErrors()
	{
		return super.countErrors() + ( storageOutflowTable.isEmpty() ? 1 : 0 );
	}

	/**
	 * The storage-outflow table not named or not in the project (ERROR 41425: reach, keyword,
	 * name): the reach would pass its inflow.
	 */
	@Override
	public int validate()
	{
		if ( table != null || !storageOutflowTable.isEmpty() && ModelRegistry.findPairedData(
			storageOutflowTable, PairedDataType.STORAGE_OUTFLOW_TABLE ) != null )
		{
			return 0;
		}
		reportError( 41425, new Object[] { getName(), "Storage-Outflow Table", storageOutflowTable },
			ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return 1;
	}

	@Override
	public void setFrom( RouteMethod source )
	{
		super.setFrom( source );
		if ( source instanceof ModifiedPulsRoute other )
		{
			setStorageOutflowTable( other.storageOutflowTable );
		}
	}

	/** The storage-outflow table was renamed: the route follows it. Returns how many uses followed. */
	@Override
	public int count( String prevDataSourceName, String dataSourceName, PairedDataType type )
	{
		if ( type == PairedDataType.STORAGE_OUTFLOW_TABLE && storageOutflowTable.equals( prevDataSourceName ) )
		{
			setStorageOutflowTable( dataSourceName );
			return 1;
		}
		return 0;
	}

	/** The storage-outflow table was removed: the route no longer names it. */
	@Override
	public int count( String dataSourceName, PairedDataType type )
	{
		if ( type == PairedDataType.STORAGE_OUTFLOW_TABLE && storageOutflowTable.equals( dataSourceName ) )
		{
			setStorageOutflowTable( "" );
			return 1;
		}
		return 0;
	}
}
