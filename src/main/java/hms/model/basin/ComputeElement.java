package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.helper.BlendHelper;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The element base that 002's junction and aggregation elements extend: a BasinElement2 that
 * combines the flows of its inputs. Each period, the flows its inputs send it are summed into its
 * combined inflow series (computePeriod), and the element makes its outflow from that
 * (computePeriodInternal; by default the outflow is the combined inflow). A compute of one time
 * (computeAt) first computes the inputs that are not computed, then sums their flows at the start
 * of the window (startTimeStep) and keeps the element's flow (finishTimeStep). The run the element
 * is computed for is its basin's (getSimulationRun).
 */
public abstract class ComputeElement extends BasinElement2
{
	private static final double MISSING = -3.4028234663852886E38;

	private TimeSeriesRecord unregulatedInflow;
	private BlendHelper blendHelper;
	private final IterationTracker iterationTracker = new IterationTracker();
	private final FlowStatistics flowStatistics = new FlowStatistics();
	/** Told of each computed period; null when nobody listens. */
	protected PeriodListener periodListener;
	private ComputeState periodState = ComputeState.NOT_COMPUTED;
	private ComputeState runState = ComputeState.NOT_COMPUTED;
	private boolean prepared;
	private boolean sedimentComputed;
	private HecTime stepTime;
	private SedimentLoadSeries erodingSediment;
	private final List< NetworkElement > members = new ArrayList<>();

	public ComputeElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source element placed in the target network. */
	public ComputeElement( Basin target, ComputeElement source )
	{
		super( target, source );
	}

	// -- The run ---------------------------------------------------------- //

	/** The run the basin is computed for; null when no compute has set one. */
	public Project2 getSimulationRun()
	{
		return getNetwork() == null ? null : getNetwork().getSimulationRun();
	}

	/** Whether the element computes its local flow (the basin's option for junctions). */
	public LocalFlowOption getLocalFlowOption()
	{
		return new LocalFlowOption( getNetwork() );
	}

	public IterationTracker getIterationTracker()
	{
		return iterationTracker;
	}

	public FlowStatistics getFlowStatistics()
	{
		return flowStatistics;
	}

	public void setPeriodListener( PeriodListener listener )
	{
		periodListener = listener;
	}

	// -- Series ----------------------------------------------------------- //

	private static TimeSeriesRecord flowSeries( SeriesKind kind )
	{
		MeasuredValue units = new MeasuredValue( "M3/S", "CFS", MeasuredValue.getFactor( 120, 220 ) );
		TimeSeriesRecord series = new TimeSeriesRecord( DssDataType.INST_VAL, 2, units );
		series.setKind( kind );
		return series;
	}

	/** The sum of the flows the inputs send the element, one value per period (combinedInflow). */
	public TimeSeriesRecord getInflowSeries()
	{
		return combinedInflow();
	}

	/** The combined inflow the element would have without regulation upstream. */
	public TimeSeriesRecord getUnregulatedInflow()
	{
		if ( unregulatedInflow == null )
		{
			unregulatedInflow = flowSeries( SeriesKind.COMBINED_UNREGULATED_INFLOW );
		}
		return unregulatedInflow;
	}

	public HmsTimeSeries getCombinedInflowTimeSeries()
	{
		return getInflowSeries().getSeries();
	}

	/** The series the element's results show (outflow, observed, stage ...). */
	public List getOutputTimeSeries()
	{
		return getTimeSeriesList();
	}

	/** The tags of the series the element's results can show. */
	public List getOutputKinds()
	{
		return getDataTypes();
	}

	@Override
	public void setTimeWindow( HecTime start, HecTime end, int interval )
	{
		super.setTimeWindow( start, end, interval );
		getInflowSeries().setTimeWindow( start, end, interval );
		if ( isRegulatedNow() )
		{
			getUnregulatedInflow().setTimeWindow( start, end, interval );
		}
	}

	@Override
	public void resetForSimulation()
	{
		super.resetForSimulation();
		Project2 run = getSimulationRun();
		if ( run != null )
		{
			getInflowSeries().setTimeWindow( run );
			getUnregulatedInflow().setUnitSystem( getUnitSystem() );
			getUnregulatedInflow().setTimeWindow( run );
		}
		prepared = false;
		sedimentComputed = false;
		periodState = ComputeState.NOT_COMPUTED;
	}

	/** The element's location in the store's pathnames. */
	public String getPathName()
	{
		return getLocation();
	}

	// -- Blending and members --------------------------------------------- //

	/** The routing of the element may have changed: whether it is routed is checked again. */
	public void refreshBlendState()
	{
		setRouteChecked( false );
	}

	public void setBlendHelper( BlendHelper helper )
	{
		blendHelper = helper;
	}

	public BlendHelper getBlendHelper()
	{
		return blendHelper;
	}

	/** Gathers an element into this one; returns 0. */
	public synchronized int addElement( NetworkElement element )
	{
		if ( element != null  &&  !members.contains( element ) )
		{
			members.add( element );
		}
		return 0;
	}

	// -- Compute ---------------------------------------------------------- //

	/** The sum of the flows the inputs send this element in the period; missing when none does;
	 * zero for an element with no inputs (a headwater element). */
	protected double inputFlow( int period )
	{
		double sum = getInputs().isEmpty() ? 0.0 : MISSING;
		for ( ConnectionLink link : (List< ConnectionLink >)getInputs() )
		{
			double flow = link.getFrom().getFlowTo( this, period );
			if ( flow != MISSING )
			{
				sum = sum == MISSING ? flow : sum + flow;
			}
		}
		return sum;
	}

	/**
	 * Computes the inputs that are not computed at the time. Returns their error count, or the
	 * first negative status of an input.
	 */
	@Override
	public int computeAt( HecTime time, boolean includeUpstream )
	{
		int errors = 0;
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( getInputs() ) )
		{
			BasinElement4 upstream = link.getFrom().getCell();
			if ( !upstream.isComputed() )
			{
				int status = upstream.computeAt( time, includeUpstream );
				if ( status < 0 )
				{
					return status;
				}
				errors += status;
			}
		}
		startTimeStep( time );
		return errors;
	}

	/** Starts the compute of one time: the inputs' flows are summed into the first inflow value. */
	protected void startTimeStep( HecTime time )
	{
		stepTime = new HecTime( time );
		getInflowSeries().setValue( 0, inputFlow( 0 ) );
	}

	/** Ends the compute of one time: the element's flow is its first outflow value. */
	protected void finishTimeStep()
	{
		setComputedValue( getTimeSeries().getValue( 0 ) );
		if ( stepTime != null )
		{
			setLastComputedTime( new HecTime( stepTime ) );
		}
	}

	protected void setCurrentFlow( double flow )
	{
		setComputedValue( flow );
	}

	/** The element's flow at the time, computing it first when it is not computed. */
	public double getFlowAt( HecTime time, boolean includeUpstream )
	{
		return getValueAt( time, includeUpstream );
	}

	/**
	 * Computes the inputs for the period first (an input already computed for it returns at once),
	 * then sums their flows of the period into the combined inflow; so the element's value does
	 * not depend on the order the compute's tasks run in.
	 */
	@Override
	ComputeState computePeriod( int period, HecTime time, int interval )
	{
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( getInputs() ) )
		{
			link.getFrom().getCell().computeStep( period, time, interval );
		}
		getInflowSeries().setValue( period, inputFlow( period ) );
		return ComputeState.PERIOD_COMPUTED;
	}

	/** Makes the element's outflow of the period from its combined inflow: by default the same. */
	ComputeState computePeriodInternal( int period, HecTime time, int interval )
	{
		getTimeSeries().setValue( period, getInflowSeries().getValue( period ) );
		if ( periodListener != null )
		{
			periodListener.onPeriodComputed( period, time, interval );
		}
		setPeriodState( ComputeState.PERIOD_COMPUTED );
		return ComputeState.PERIOD_COMPUTED;
	}

	/** Computes one period: the combined inflow, then the outflow from it. */
	public ComputeState runPeriod( int period, HecTime time, int interval )
	{
		computePeriod( period, time, interval );
		return computePeriodInternal( period, time, interval );
	}

	/** A period of the element (computeStep): runPeriod; 002's reservoir computes its own. */
	@Override
	public ComputeState computePeriod3( int period, HecTime time, int interval )
	{
		return runPeriod( period, time, interval );
	}

	/**
	 * The state of the element's flow results after a pass: COMPUTED_NO_CHANGE when it was
	 * computed and neither it nor anything upstream changed since, BASIN_COMPUTED otherwise.
	 */
	@Override
	public ComputeState newComputedState()
	{
		HecTime last = getLastComputedTime();
		ComputeState state;
		if ( last == null  ||  !last.isDefined()  ||  getLastModifiedTime().greaterThan( last )
			||  latestChangeTime( last, true, Optional.empty() ).greaterThan( last ) )
		{
			state = ComputeState.BASIN_COMPUTED;
		}
		else
		{
			state = ComputeState.COMPUTED_NO_CHANGE;
		}
		setComputedState( state );
		return state;
	}

	/** The first time from which results computed at the time are no longer valid. */
	public HecTime getFirstInvalidTime( HecTime time, boolean includeUpstream, Optional optional )
	{
		return latestChangeTime( time, includeUpstream, optional );
	}

	protected void setPeriodState( ComputeState state )
	{
		periodState = state;
	}

	public ComputeState getPeriodState()
	{
		return periodState;
	}

	protected void setRunState( ComputeState state )
	{
		runState = state;
	}

	public ComputeState getRunState()
	{
		return runState;
	}

	protected void setPrepared( boolean prepared )
	{
		this.prepared = prepared;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	protected void setSedimentComputed( boolean computed )
	{
		sedimentComputed = computed;
	}

	public boolean isSedimentComputed()
	{
		return sedimentComputed;
	}

	// -- Sediment --------------------------------------------------------- //

	/** The element's sediment load, made on first use. */
	public SedimentLoadSeries getSedimentSeries()
	{
		SedimentLoadSeries load = getSedimentLoad();
		return load != null ? load : createSedimentLoad();
	}

	/** The combined sediment load passing through the element, made on first use. */
	public SedimentLoadSeries getErodingSedimentSeries()
	{
		if ( erodingSediment == null )
		{
			erodingSediment = new SedimentLoadSeries( getComputeSettings(), SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ), DssDataType.PER_CUM );
		}
		return erodingSediment;
	}

	// -- Records and parameters -------------------------------------------- //

	/** Reads the records every element has (description, map position ...); returns 0. */
	@Override
	public int readRecords( List records )
	{
		readCommonProperties( records );
		return 0;
	}

	@Override
	public ParamRange getParameterInfo( NumericMethodParameter parameter )
	{
		return createParameterValue( parameter );
	}

	@Override
	public int fillParameter( NumericMethodParameter parameter, HecDouble value )
	{
		return applyParameter( parameter, value );
	}

	/** Applies a trial value of a parameter of the element's methods; returns its status. */
	public abstract int applyParameter( NumericMethodParameter parameter, HecDouble value );

	/** The current value of a parameter of the element's methods. */
	public abstract ParamRange createParameterValue( NumericMethodParameter parameter );

	/** Adds the problems of the element's run configuration to the list; returns how many. */
	public abstract int countIssues( List issues );

	/** Writes the element's part of the run report; returns its status. */
	public abstract int writeReport( PrintWriter writer );
}
