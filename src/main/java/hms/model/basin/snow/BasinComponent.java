package hms.model.basin.snow;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinObserver;
import hms.model.basin.BasinState;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.OutputVariable;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.grid.DataItem;
import hms.model.met.MetModel;
import hms.model.met.snow.SnowMethod;
import hms.model.project.Project2;
import hms.terrain.TerrainData;
import hms.util.HecTimeUtil;
import hms.util.PropertyEntry;

import hec.heclib.dss.DssDataType;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the gridded snow components of a subbasin (the gridded hybrid snow model and the
 * gridded energy budget): the subbasin (BasinLink) it belongs to and that subbasin's met model,
 * the listeners and observers told of its setting changes, the run clock (the step being computed
 * and its index in the run), the terrain data it takes shading from, the source editor of its
 * initial grids, and the basin-average outputs of the energy budget (energy, snow water
 * equivalent, liquid water, depth and temperature). The run-time members a component has nothing
 * to do for keep their base behaviour: a component with no series has no outputs.
 */
public abstract class BasinComponent
{
	private final BasinLink basinLink;
	private final List<ModelListener> listeners = new ArrayList<>();
	private final List<BasinObserver> observers = new ArrayList<>();

	/** The state updater of the run (initializeState makes a new one). */
	protected SnowStateUpdater stateUpdater;
	/** The terrain data the shading of the run comes from; null without one. */
	protected TerrainData projectSettings;
	/** The day-based terrain data the hourly shading comes from; null without one. */
	protected TerrainData dayTerrain;

	private SnowDataSource sourceEditor;
	private final RunClock clock = new RunClock();

	private TimeSeriesRecord energyOutput;
	private TimeSeriesRecord sweOutput;
	private TimeSeriesRecord liquidOutput;
	private TimeSeriesRecord depthOutput;
	private TimeSeriesRecord temperatureOutput;

	protected BasinComponent( BasinLink basinLink )
	{
		this.basinLink = basinLink;
	}

	/** A component for the subbasin with the same kind as that; each subclass copies its own settings. */
	protected BasinComponent( BasinComponent that, BasinLink basinLink )
	{
		this( basinLink );
	}

	public BasinLink getBasinLink()
	{
		return basinLink;
	}

	/** The met model the subbasin computes with. */
	public MetModel getMetModel()
	{
		return basinLink.getMetModel();
	}

	/** The subbasin's name, the argument of the component's messages. */
	public String getLabel()
	{
		return basinLink.getName();
	}

	public String getBasinName()
	{
		return basinLink.getName();
	}

	public void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	// ------------------------------------------------------------------ kind

	/**
	 * The met model's snow method the component computes. Each component gives it under one of
	 * the two names (the hybrid model getModelType, the energy budget getComponentType); the
	 * other answers through it.
	 */
	public SnowMethod getModelType()
	{
		return getComponentType();
	}

	/** The snow method under the name the energy budget gives it (getModelType). */
	public SnowMethod getComponentType()
	{
		return getModelType();
	}

	public boolean isLumped()
	{
		return !isGridded();
	}

	public abstract boolean isGridded();

	/** True when the component computes together with the subbasin's other methods. */
	public boolean isCoupled()
	{
		return false;
	}

	// ------------------------------------------------------------------ listeners

	public void addListener( ModelListener listener )
	{
		listeners.add( listener );
	}

	public void removeListener( ModelListener listener )
	{
		listeners.remove( listener );
	}

	public List<ModelListener> getListeners()
	{
		return new ArrayList<>( listeners );
	}

	public void addObserver( BasinObserver observer )
	{
		observers.add( observer );
	}

	public void removeObserver( BasinObserver observer )
	{
		observers.remove( observer );
	}

	public List<BasinObserver> getObservers()
	{
		return new ArrayList<>( observers );
	}

	/** A setting changed: the basin's maps of the subbasin are drawn again. */
	protected void clearBasinMaps()
	{
		if ( basinLink.getBasin() != null )
			basinLink.getBasin().setModified( true );
	}

	// ------------------------------------------------------------------ source editor

	/** The source editor made for the component registers itself here. */
	void setSourceEditor( SnowDataSource editor )
	{
		this.sourceEditor = editor;
	}

	public SnowDataSource getSourceEditor()
	{
		return sourceEditor;
	}

	/** The name of the data source the component reads its initial grids from; empty for none. */
	public String getSourceName()
	{
		return sourceEditor == null ? "" : sourceEditor.getSourceName();
	}

	public DataItem getDataSet()
	{
		return null;
	}

	// ------------------------------------------------------------------ file

	public void readProperties( List<PropertyEntry> entries )
	{
	}

	/** Writes the component's block (printParameters). */
	public void printParameters( PrintWriter out )
	{
		writeProperties( out );
	}

	/** Opens the component's block with its snow method. */
	public void writeProperties( PrintWriter out )
	{
		out.println();
		out.println( "     Begin Snow: " + getModelType().toString() );
	}

	// ------------------------------------------------------------------ parameters

	public ParamRange getOutput( Parameter2<?> id )
	{
		return null;
	}

	public int getOutputInto( Parameter2<?> id, HecDouble value )
	{
		return -1;
	}

	/** Selects the time window of the component's time-varying parameters. */
	public void setPeriod( int period )
	{
	}

	/** The errors of the component's settings (reported); the base has none. */
	public int validate()
	{
		return 0;
	}

	public List<DoubleParameter> getRequiredOutputs()
	{
		return new ArrayList<>();
	}

	public List<Parameter2<?>> getRequiredInputs()
	{
		return new ArrayList<>();
	}

	public List<DoubleParameter> getDerivedVariables()
	{
		return new ArrayList<>();
	}

	/** The energy budget's five series (energy, SWE, liquid water, depth, temperature), each of its kind. */
	public List<HmsTimeSeries> getTimeSeriesOutputs()
	{
		List<HmsTimeSeries> list = new ArrayList<>();
		for ( TimeSeriesRecord series : outputs() )
			list.add( series.toTimeSeries() );
		return list;
	}

	public List<DataElement> getDataTypes()
	{
		List<DataElement> list = new ArrayList<>();
		for ( TimeSeriesRecord series : outputs() )
			list.add( DataElement.forKind( series.getKind() ) );
		return list;
	}

	public void fillOutput( TimeStep time, OutputVariable outputVariable, int matrixIndex )
	{
	}

	// ------------------------------------------------------------------ run

	/** Takes the cells of the gridded subbasin from the basin state. */
	public void initialize( BasinState state )
	{
		configure( state );
	}

	/** Takes the cells of the gridded subbasin from the basin state (the energy budget's name). */
	public void configure( BasinState state )
	{
	}

	/** Readies the component for a run: the outputs are cleared. */
	public void prepareRun()
	{
		for ( TimeSeriesRecord series : outputs() )
			series.clear();
	}

	public void refreshSeries()
	{
	}

	public void clearAccumulators()
	{
	}

	public void initializeState()
	{
		stateUpdater = new SnowStateUpdater( this );
	}

	/** The outputs' store pathnames: the parts given, each output with its own C part. */
	public void setDssPath( String fPart, String bPart, String id )
	{
		String[] parts = { "ENERGY", DataComparators.dssSwe(), DataComparators.dssLiquidWater(), "SNOW-DEPTH", "TEMPERATURE-SNOW" };
		for ( int i = 0; i < parts.length; i++ )
			outputs().get( i ).setPath( fPart, bPart, parts[i], id );
	}

	public void setTimeWindow( LocalDateTime start, LocalDateTime end, int dataTimeStep )
	{
		for ( TimeSeriesRecord series : outputs() )
			series.setTimeWindow( start, end, dataTimeStep );
	}

	/**
	 * Sets the step being computed and its index in the run, then computes it: with gridded
	 * false the component takes its initial state for the step, with gridded true it advances
	 * its cells over the step.
	 */
	public void runStep( TimeStep step, boolean gridded )
	{
	}

	/** The step the run computes next and its index (1 for the first period). */
	public void setTimeStep( TimeStep step, int index )
	{
		clock.step = step;
		clock.index = index;
	}

	/** Loads the initial state at the step (not forecast) or passes a forecast update to the cells. */
	public void applyUpdate( TimeStep step, boolean forecast )
	{
	}

	/** Stores the step's values in the component's series; 0. */
	public int updateTimeStep()
	{
		return 0;
	}

	/** After each step: the basin averages of the cells' state (the energy budget's at index 0 of its outputs). */
	public void summarize()
	{
	}

	/** The run reaches a new day (one-based day of the year): its shading, where the terrain has it. */
	public void startDay( int day )
	{
		runDailyUpdate( day );
		applySolar( day );
	}

	/** The shading of a new day (one-based day of the year). */
	void runDailyUpdate( int day )
	{
	}

	/** The hourly shading of a new day (one-based day of the year). */
	void applySolar( int day )
	{
	}

	public int getTimeIndex()
	{
		return clock.index;
	}

	/** The run clock: the step being computed. */
	public RunClock getTimeStep()
	{
		return clock;
	}

	/** The run clock, as the gridded snow model names it. */
	public RunClock getModelRun()
	{
		return clock;
	}

	public TimeSeriesRecord getSwe()
	{
		return getSnowWaterEquivalentOutput();
	}

	public TimeSeriesRecord getLwass()
	{
		return null;
	}

	// ------------------------------------------------------------------ outputs

	private static TimeSeriesRecord output( String si, String english, double factor, SeriesKind kind )
	{
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new MeasuredValue( si, english, factor ) );
		series.setKind( kind );
		return series;
	}

	/** The basin-average outputs: energy, snow water equivalent, liquid water, depth and temperature. */
	private List<TimeSeriesRecord> outputs()
	{
		return List.of( getEnergyOutput(), getSnowWaterEquivalentOutput(), getLiquidWaterOutput(),
			getSnowDepthOutput(), getTemperatureOutput() );
	}

	public TimeSeriesRecord getEnergyOutput()
	{
		if ( energyOutput == null )
			energyOutput = output( "KJ/M2", "KJ/M2", 1.0, SeriesKind.SNOW_PACK_ENERGY );
		return energyOutput;
	}

	public TimeSeriesRecord getSnowWaterEquivalentOutput()
	{
		if ( sweOutput == null )
			sweOutput = output( "MM", "IN", MeasuredValue.conversionFactor( 101, 201 ), SeriesKind.SWE );
		return sweOutput;
	}

	public TimeSeriesRecord getLiquidWaterOutput()
	{
		if ( liquidOutput == null )
			liquidOutput = output( "MM", "IN", MeasuredValue.conversionFactor( 101, 201 ), SeriesKind.SNOW_LIQUID_WATER );
		return liquidOutput;
	}

	public TimeSeriesRecord getSnowDepthOutput()
	{
		if ( depthOutput == null )
			depthOutput = output( "MM", "IN", MeasuredValue.conversionFactor( 101, 201 ), SeriesKind.SNOW_DEPTH );
		return depthOutput;
	}

	public TimeSeriesRecord getTemperatureOutput()
	{
		if ( temperatureOutput == null )
		{
			temperatureOutput = new TimeSeriesRecord( DssDataType.INST_VAL, 2, new MeasuredValue( "DEG C", "DEG F", true ) );
			temperatureOutput.setKind( SeriesKind.SNOW_PACK_TEMPERATURE );
		}
		return temperatureOutput;
	}

	/**
	 * The step a run computes: its time, interval and the run's start time (getRunTime), under the
	 * names the components read them by.
	 */
	public final class RunClock
	{
		private TimeStep step;
		private int index;

		public RunClock getTimeStep()
		{
			return this;
		}

		/** The step's length in minutes; 0 outside a run. */
		public int getInterval()
		{
			return step == null ? 0 : step.getInterval();
		}

		/** The end time of the step. */
		public HecTime getDateTime()
		{
			return step == null ? new HecTime() : HecTimeUtil.toHecTime( step.getDateTime() );
		}

		/** The time the run starts at (the run of the subbasin's basin); the step's time without one. */
		public HecTime getRunTime()
		{
			Project2 run = basinLink.getSimulation();
			return run != null ? run.getTimeOf( basinLink.getName() ) : getDateTime();
		}
	}
}
