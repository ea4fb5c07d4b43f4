package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinState;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GridType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.grid.DataItem;
import hms.model.met.snow.SnowMethod;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the temperature-index snow methods of a subbasin. It holds the ten temperature-index
 * parameters (built from the TemperatureIndexSnow templates, one value per time window of the
 * subbasin), the grid set the method reads and writes its parameters and data names through, the
 * child models it hands its settings to, and the basin-average state series the method
 * summarizes into (snow water equivalent, cold content, liquid water, cold content ATI, melt rate
 * ATI and storage). Parameter reads and writes hold parameterLock.
 */
public abstract class TemperatureIndexSnowBase
{
	/** Message code of a temperature-index parameter outside its range (validate). */
	static final int PARAMETER_OUT_OF_RANGE = 21530;

	/** Held while a parameter is read or written. */
	protected final ReentrantLock parameterLock = new ReentrantLock();

	private final BasinLink basinLink;

	private final Map<TemperatureIndexParameter, DoubleParameter> parameters =
		new EnumMap<>( TemperatureIndexParameter.class );

	private final SnowGridSet gridSet;

	/** Children registered with the method, and the copy the last refresh took of them. */
	private final List<ModelChild> registeredChildren = new ArrayList<>();
	private List<ModelChild> children = new ArrayList<>();

	/** The output window set by setTimeWindow; null until then. */
	private LocalDateTime windowStart;
	private LocalDateTime windowEnd;
	private int windowStep;

	private TimeSeriesRecord sweSeries;
	private TimeSeriesRecord coldContentSeries;
	private TimeSeriesRecord liquidSeries;
	private TimeSeriesRecord coldContentAtiSeries;
	private TimeSeriesRecord meltRateAtiSeries;
	private TimeSeriesRecord storageSeries;

	/** A method of the subbasin with every parameter unset. */
	protected TemperatureIndexSnowBase( BasinLink g )
	{
		this.basinLink = g;
		int timeWindows = g.getTimeWindowCount();
		for ( DoubleParameter template : TemperatureIndexSnow.getTemplates() )
		{
			parameters.put( (TemperatureIndexParameter) template.getId(), new DoubleParameter( template, timeWindows ) );
		}
		gridSet = new SnowGridSet( this );
	}

	/** A copy of s's parameters and data names for the subbasin g. */
	protected TemperatureIndexSnowBase( TemperatureIndexSnowBase s, BasinLink g )
	{
		this.basinLink = g;
		for ( Map.Entry<TemperatureIndexParameter, DoubleParameter> e : s.parameters.entrySet() )
		{
			parameters.put( e.getKey(), new DoubleParameter( e.getValue() ) );
		}
		gridSet = new SnowGridSet( s.gridSet, this );
	}

	public BasinLink getBasinLink()
	{
		return basinLink;
	}

	/** The name of the subbasin the method belongs to. */
	public String getElementName()
	{
		return basinLink.getName();
	}

	public void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	public abstract SnowMethod getType();

	public abstract boolean isAccumulating();

	public abstract boolean isGridded();

	public abstract void setBasinInfo( BasinState bc );

	public abstract void updateStatesFrom( TimeStep dt, boolean saveTheState );

	/** Readies the method for a run: takes the current children and clears the output series. */
	public void initialize()
	{
		refreshChildren();
		for ( TimeSeriesRecord series : allSeries() )
		{
			series.clear();
		}
	}

	/**
	 * Counts the temperature-index parameters given a value outside their range, reporting each
	 * with the parameter's name and the subbasin's. Parameters left unset are not counted: which
	 * of them a run needs depends on the melt rate methods the computation uses.
	 */
	public int validate()
	{
		int count = 0;
		parameterLock.lock();
		try
		{
			for ( DoubleParameter p : parameters.values() )
			{
				ParamRange range = p.getRange();
				if ( range.isDefined() && range.checkRange() != 0 )
				{
					reportError( PARAMETER_OUT_OF_RANGE, new Object[] { p.getLabel( false ), getElementName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
					count++;
				}
			}
		}
		finally
		{
			parameterLock.unlock();
		}
		return count;
	}

	/** Adds a reference to every data name of the grid set, with the kind of data it names. */
	public void addDataSources( DataSet sources )
	{
		addSource( sources, getSweDataName(), GridType.SNOW_WATER_EQUIVALENT );
		addSource( sources, getColdContentDataName(), GridType.COLD_CONTENT );
		addSource( sources, getColdContentAtiDataName(), GridType.COLD_CONTENT_ATI );
		addTableSource( sources, getElevationDataName(), gridSet.getElevationData( true ) );
		addTableSource( sources, getInterceptionDataName(), gridSet.getInterceptionData( true ) );
		addTableSource( sources, getStorageDataName(), gridSet.getStorageData( true ) );
		addTableSource( sources, getLiquidDataName(), gridSet.getLiquidData( true ) );
		addTableSource( sources, getMeltRateAtiDataName(), gridSet.getMeltRateAtiData( true ) );
	}

	private static void addSource( DataSet sources, String name, GridType type )
	{
		if ( name != null && name.length() > 0 )
		{
			sources.add( new DataReference( sources, name, type ) );
		}
	}

	private static void addTableSource( DataSet sources, String name, TableData table )
	{
		if ( name != null && name.length() > 0 && table != null )
		{
			sources.add( new DataReference( sources, name, table.getType(), table ) );
		}
	}

	/** Gives each output series that has no values yet the window set by setTimeWindow. */
	public void summarize()
	{
		if ( windowStart == null )
		{
			return;
		}
		for ( TimeSeriesRecord series : allSeries() )
		{
			if ( series.size() == 0 )
			{
				series.setTimeWindow( windowStart, windowEnd, windowStep );
			}
		}
	}

	/** Sets the window of every output series (start, end and step in minutes). */
	public void setTimeWindow( LocalDateTime start, LocalDateTime end, int step )
	{
		windowStart = start;
		windowEnd = end;
		windowStep = step;
		for ( TimeSeriesRecord series : allSeries() )
		{
			series.setTimeWindow( start, end, step );
		}
	}

	/** Selects time window i of every temperature-index parameter. */
	public synchronized void setTimeIndex( int i )
	{
		parameterLock.lock();
		try
		{
			for ( DoubleParameter p : parameters.values() )
			{
				p.selectTimeWindow( i );
			}
		}
		finally
		{
			parameterLock.unlock();
		}
	}

	/** Opens the method's block; the grid set and the subclass write its settings. */
	public synchronized void writeSummary( PrintWriter out )
	{
		out.println( "     Begin Snow: " + getType().toString() );
	}

	/** Reads the temperature-index parameters and data names through the grid set. */
	public void readProperties( List<PropertyEntry> propertyList )
	{
		gridSet.readProperties( propertyList );
	}

	protected SnowGridSet getGridSet()
	{
		return gridSet;
	}

	public String getSweDataName()
	{
		return gridSet.getName( SnowGridSet.Data.SWE );
	}

	public String getColdContentDataName()
	{
		return gridSet.getName( SnowGridSet.Data.COLD_CONTENT );
	}

	public String getColdContentAtiDataName()
	{
		return gridSet.getName( SnowGridSet.Data.COLD_CONTENT_ATI );
	}

	public String getElevationDataName()
	{
		return gridSet.getName( SnowGridSet.Data.ELEVATION );
	}

	public String getInterceptionDataName()
	{
		return gridSet.getName( SnowGridSet.Data.INTERCEPTION );
	}

	public String getStorageDataName()
	{
		return gridSet.getName( SnowGridSet.Data.STORAGE );
	}

	public String getLiquidDataName()
	{
		return gridSet.getName( SnowGridSet.Data.LIQUID );
	}

	public String getMeltRateAtiDataName()
	{
		return gridSet.getName( SnowGridSet.Data.MELT_RATE_ATI );
	}

	// ------------------------------------------------------------------ output series

	private List<TimeSeriesRecord> allSeries()
	{
		return List.of( getSweSeries(), getColdContentSeries(), getLiquidSeries(), getColdContentAtiSeries(),
			getMeltRateAtiSeries(), getStorageSeries() );
	}

	/** The output series, each of its kind, in the order of allSeries. */
	public List<HmsTimeSeries> getTimeSeriesOutputs()
	{
		List<HmsTimeSeries> list = new ArrayList<>();
		for ( TimeSeriesRecord series : allSeries() )
			list.add( series.toTimeSeries() );
		return list;
	}

	/** The output series' store pathnames: the parts given, each series with its own C part. */
	public void setDssPath( String fPart, String bPart, String id )
	{
		String[] parts = { DataComparators.dssSwe(), "COLD-CONTENT", DataComparators.dssLiquidWater(), "COLD-CONTENT-ATI",
			"MELT-RATE-ATI", "STORAGE-SNOW" };
		for ( int i = 0; i < parts.length; i++ )
			allSeries().get( i ).setPath( fPart, bPart, parts[i], id );
	}

	private static TimeSeriesRecord newSeries( MeasuredValue units, SeriesKind kind )
	{
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2, units );
		series.setKind( kind );
		return series;
	}

	private static MeasuredValue depth()
	{
		return new MeasuredValue( "MM", "IN", MeasuredValue.conversionFactor( 101, 201 ) );
	}

	/** Basin-average snow water equivalent, MM or IN. */
	public synchronized TimeSeriesRecord getSweSeries()
	{
		if ( sweSeries == null )
		{
			sweSeries = newSeries( depth(), SeriesKind.SWE );
		}
		return sweSeries;
	}

	/** Basin-average cold content, MM or IN. */
	public synchronized TimeSeriesRecord getColdContentSeries()
	{
		if ( coldContentSeries == null )
		{
			coldContentSeries = newSeries( depth(), SeriesKind.COLD_CONTENT );
		}
		return coldContentSeries;
	}

	/** Basin-average liquid water, MM or IN. */
	public synchronized TimeSeriesRecord getLiquidSeries()
	{
		if ( liquidSeries == null )
		{
			liquidSeries = newSeries( depth(), SeriesKind.SNOW_LIQUID_WATER );
		}
		return liquidSeries;
	}

	/** Basin-average cold content ATI, C or F. */
	public synchronized TimeSeriesRecord getColdContentAtiSeries()
	{
		if ( coldContentAtiSeries == null )
		{
			coldContentAtiSeries = newSeries( new MeasuredValue( "DEG C", "DEG F", true ), SeriesKind.COLD_CONTENT_ATI );
		}
		return coldContentAtiSeries;
	}

	/** Basin-average melt rate ATI, DEG C-DAY or DEG F-DAY. */
	public synchronized TimeSeriesRecord getMeltRateAtiSeries()
	{
		if ( meltRateAtiSeries == null )
		{
			meltRateAtiSeries = newSeries( new MeasuredValue( "DEGC-D", "DEGF-D", 1.8 ), SeriesKind.MELT_RATE_ATI );
		}
		return meltRateAtiSeries;
	}

	/** Basin-average storage, MM or IN. */
	public synchronized TimeSeriesRecord getStorageSeries()
	{
		if ( storageSeries == null )
		{
			storageSeries = newSeries( depth(), SeriesKind.SURFACE_STORAGE );
		}
		return storageSeries;
	}

	// ------------------------------------------------------------------ children

	/** Registers a model that takes the method's settings. */
	public void addChild( ModelChild child )
	{
		synchronized ( registeredChildren )
		{
			if ( !registeredChildren.contains( child ) )
			{
				registeredChildren.add( child );
			}
		}
	}

	public void removeChild( ModelChild child )
	{
		synchronized ( registeredChildren )
		{
			registeredChildren.remove( child );
		}
	}

	/** Takes a fresh copy of the registered children for the next propagation. */
	protected void refreshChildren()
	{
		synchronized ( registeredChildren )
		{
			children = new ArrayList<>( registeredChildren );
		}
	}

	/** The children as of the last refresh. */
	protected List<ModelChild> getChildren()
	{
		return children;
	}

	// ------------------------------------------------------------------ parameters

	DoubleParameter getParameter( TemperatureIndexParameter id )
	{
		return parameters.get( id );
	}

	/**
	 * Parses s into the parameter; when the value changed, the change is applied and 1 returned,
	 * otherwise 0.
	 */
	protected int setParameterString( DoubleParameter p, String s )
	{
		boolean changed;
		parameterLock.lock();
		try
		{
			changed = p.setFromString( s );
		}
		finally
		{
			parameterLock.unlock();
		}
		if ( !changed )
		{
			return 0;
		}
		applyParameter( p );
		return 1;
	}

	/** Stores the value in the parameter without applying it (used while reading). */
	protected void assignParameterValue( DoubleParameter p, HecDouble value )
	{
		parameterLock.lock();
		try
		{
			p.setValue( value );
		}
		finally
		{
			parameterLock.unlock();
		}
	}

	/** A changed parameter changes the subbasin. */
	protected void applyParameter( Parameter2<?> p )
	{
		basinLink.markChanged();
	}

	/**
	 * The base has no parameters beyond the temperature-index ones, which subclasses route to
	 * their setters by id; it changes nothing and counts 0.
	 */
	public int setParameterValue( Parameter2<?> p, HecDouble value )
	{
		return 0;
	}

	private List<DoubleParameter> parameterCopyList()
	{
		parameterLock.lock();
		try
		{
			return new ArrayList<>( parameters.values() );
		}
		finally
		{
			parameterLock.unlock();
		}
	}

	/** The temperature-index parameters, in a new list the caller may add to. */
	public List<DoubleParameter> getConstantParameters()
	{
		return parameterCopyList();
	}

	public List<Parameter2<?>> getParameters()
	{
		return new ArrayList<Parameter2<?>>( parameterCopyList() );
	}

	public List<DoubleParameter> getConstantParameterList()
	{
		return parameterCopyList();
	}

	// ------------------------------------------------------------------ the ten parameters

	public int setPxTemperature( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.PX_TEMPERATURE ), s );
	}

	public int setBaseTemperature( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.BASE_TEMPERATURE ), s );
	}

	public int setMeltRateAtiDecayFactor( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.MR_ATI_DECAY_FACTOR ), s );
	}

	public int setWetMeltRate( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.WET_MELT_RATE ), s );
	}

	public int setDryMeltRate( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.DRY_MELT_RATE ), s );
	}

	public int setDryMeltPrecipLimit( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.DRY_MELT_PRECIP_LIMIT ), s );
	}

	public int setColdContentAtiSnowLimit( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.CC_ATI_SNOW_LIMIT ), s );
	}

	public int setColdContentAtiDecayFactor( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.CC_ATI_DECAY_FACTOR ), s );
	}

	public int setLiquidWaterCapacity( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.LIQUID_WATER_CAPACITY ), s );
	}

	public int setGroundMeltRate( String s )
	{
		return setParameterString( getParameter( TemperatureIndexParameter.GROUND_MELT_RATE ), s );
	}
}
