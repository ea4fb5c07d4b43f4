package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.ParamRange;
import hms.Value;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.NumericMethodParameter;
import hms.model.ModelCategory;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.loss.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment.SedimentRoute;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataListener;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TimeWindow;
import hms.model.data.simulation.SimulationSeries;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of the reach element: a network element that routes the flow entering its upstream
 * end to its downstream end. Its routing, loss/gain and sediment methods belong to the concrete
 * reach; messages about a reach name its kind.
 * <p>
 * The run computes the reach as every compute element, one period after the other
 * (computeStep, runPeriod); the reach's own steps keep 003's names and are called from the run's:
 * a new run (resetForSimulation) prepares the inputs (prepareInputs) and links the route to the
 * element's series (linkInputs); each period, once the inputs' flows are summed into the combined
 * inflow, is the reach's computeStep of that period; the run's end (prepareForRun) finishes it
 * (finishComputing).
 */
public abstract class ReachElement extends RoutingElement
{
	private static final double MISSING = -3.4028234663852886E38;

	/** Tells the run's period listener of each period the reach computed; null when none listens. */
	protected Recorder recorder;
	/** The window of the run the reach is prepared for (prepareInputs); null before a run. */
	protected SimulationSeries simulationSeries;
	/** The index the element's parts carry; -1 while the basin's index stands. */
	private int partIndex = -1;
	private DataListener dataListener;
	private SedimentInflow sedimentInflow;
	private SedimentInflow sedimentOutflow;
	private SedimentInflow sedimentDeposit;
	private SedimentFactor sedimentFactor;
	private boolean includeSediment;
	private final Set< Location > inflowLocations = new LinkedHashSet<>();
	private WorldRect extent;
	/** The last period of the current run the reach computed; 0 before its first. */
	private int lastPeriod;

	/** A new reach made from its name, index, basin and place. */
	public ReachElement( ReachInput2 input )
	{
		super( input );
	}

	public ReachElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A copy of the source reach placed in the target network. */
	public ReachElement( Basin target, ReachElement source )
	{
		super( target, source );
	}

	/** The kind of element, as messages about the reach name it. */
	public ElementType getKind()
	{
		return getElementType();
	}

	/** The reach's channel loss/gain method; null while none is chosen. */
	public abstract LossMethodType getLoss();

	/** The reach's route; null while none is chosen. */
	public abstract hms.model.basin.kwave.RouteMethod getRoute();

	// -- The reach's sediment and methods (the concrete reach holds them) ----------------------- //

	public abstract void setRouteSediment( boolean set );

	public abstract boolean isRouteSediment();

	public abstract SedimentParams getSedimentTransport();

	public abstract SedimentParams getTransport();

	public abstract boolean isSedimentActive();

	public abstract FallVelocityMethod getFallVelocity();

	/** Whether the reach routes sediment in a basin that computes sediment. */
	public abstract boolean isSedimentCapable();

	/** The route takes the name the element's results are filed under. */
	public abstract void setRouteName( String name );

	public abstract void notifySedimentChanged();

	public abstract boolean supportsSediment();

	public abstract void setAttribute( Attribute2 attribute, boolean value );

	public abstract Model getModel( Attribute2 attribute );

	public abstract Value getValue( Attribute2 attribute );

	/** The results of the reach's methods. */
	public abstract List< Attribute2 > getOutputAttributes();

	private ReachDetails reachDetails;

	/** The reach's sediment settings as the reach sediment tables show and edit them. */
	public synchronized ReachDetails getDetails()
	{
		if ( reachDetails == null )
		{
			reachDetails = new ReachDetails( this );
		}
		return reachDetails;
	}

	public ReachDetails getReachDetails()
	{
		return getDetails();
	}

	/** Whether sediment is computed in the reach's basin. */
	public boolean isSedimentEnabled()
	{
		return isComputeSedimentEnabled();
	}

	/**
	 * True when the reach's cross section must give a wetted perimeter: routing sediment through
	 * the reach needs the hydraulic radius.
	 */
	public boolean needsWettedPerimeter()
	{
		return isRouteSediment();
	}

	/** The reach's channel loss/gain method; UNSPECIFIED with none. */
	public ChannelLossGainComponent getLossType()
	{
		return getLoss() != null ? getLoss().getType() : ChannelLossGainComponent.UNSPECIFIED;
	}

	/** True when the reach can be computed; the base has nothing that prevents it. */
	public boolean isUsable()
	{
		return true;
	}

	/** The attributes of the element's methods; the base element has none of its own. */
	public List< Attribute2 > getAttributes()
	{
		return new ArrayList<>();
	}

	public List< Attribute2 > getAttributes( ModelCategory category )
	{
		return new ArrayList<>();
	}

	public List< Parameter2< ? > > getParameters()
	{
		return new ArrayList<>();
	}

	/** A trial's parameter is the method parameter of that name (its basin-file name); none: unset. */
	@Override
	public ParamRange createParameterValue( NumericMethodParameter parameter )
	{
		Parameter2< ? > named = named( parameter );
		return named == null ? new ParamRange() : getQuantity( named );
	}

	@Override
	public int applyParameter( NumericMethodParameter parameter, HecDouble value )
	{
		Parameter2< ? > named = named( parameter );
		return named == null ? -1 : setValue( named, value );
	}

	private Parameter2< ? > named( NumericMethodParameter parameter )
	{
		return getParameters().stream().filter( p -> String.valueOf( p.getType() ).equals( String.valueOf( parameter.getType() ) ) )
			.findFirst().orElse( null );
	}

	/** A trial parameter is locked (or freed) as the method parameter its type names. */
	@Override
	public void setParameter( NumericMethodParameter parameter, boolean state )
	{
		setAttribute( asAttribute( parameter ), state );
	}

	/** The element takes the listener on the project's data; the concrete reach hands it on. */
	public void setDataListener( DataListener listener )
	{
		dataListener = listener;
	}

	public DataListener getDataListener()
	{
		return dataListener;
	}

	// -- Sediment series ------------------------------------------------------------------------ //

	/** The sediment load entering the reach, grade by grade. */
	public synchronized SedimentInflow getSedimentInflow()
	{
		if ( sedimentInflow == null )
		{
			sedimentInflow = new SedimentInflow( getHydraulics(), SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ),
				DssDataType.PER_CUM );
		}
		return sedimentInflow;
	}

	/** The sediment load the reach's route delivers to its outlet (its sediment outflow). */
	public synchronized SedimentInflow getSedimentOutflow()
	{
		if ( sedimentOutflow == null )
		{
			sedimentOutflow = new SedimentInflow( getHydraulics(), SeriesTag.of( SeriesKind.SEDIMENT_LOAD ),
				DssDataType.PER_CUM );
		}
		return sedimentOutflow;
	}

	/** The routed sediment load: the reach's sediment outflow. */
	public SedimentInflow getSedimentRouteInflow()
	{
		return getSedimentOutflow();
	}

	/** The sediment the reach leaves on or takes from its bed. */
	public synchronized SedimentInflow getSedimentDeposit()
	{
		if ( sedimentDeposit == null )
		{
			sedimentDeposit = new SedimentInflow( getHydraulics(), SeriesTag.of( SeriesKind.BOTTOM_SEDIMENT ),
				DssDataType.PER_CUM );
		}
		return sedimentDeposit;
	}

	/** The sediment load passed on to the element below; null when the reach has none below. */
	public synchronized SedimentFactor getSedimentFactor()
	{
		if ( getDownstreamLink() == null )
		{
			return null;
		}
		if ( sedimentFactor == null )
		{
			sedimentFactor = new SedimentFactor( getHydraulics(), SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ),
				DssDataType.PER_CUM );
		}
		return sedimentFactor;
	}

	/** The sediment of the step is computed. */
	protected void updateSediment( TimeStep timeStep )
	{
		setSedimentComputed( true );
	}

	/** The water quality of the step follows the sediment (for an element that keeps quality). */
	protected void updateQuality( TimeStep timeStep )
	{
		if ( getQuality() != null )
		{
			markChanged();
		}
	}

	/** Whether the next summary writes the reach's sediment (cleared after each summary). */
	public void setIncludeSediment( boolean include )
	{
		includeSediment = include;
	}

	public boolean isIncludeSediment()
	{
		return includeSediment;
	}

	// -- Connections on the map ------------------------------------------------------------------ //

	@Override
	public ElementType getElementType()
	{
		return ElementType.REACH;
	}

	/** The links that bring flow into the reach's upstream end from another reach or element. */
	public List< ReachLink > getInflows()
	{
		List< ReachLink > links = new ArrayList<>();
		for ( Object link : getInputs() )
		{
			if ( link instanceof ReachLink reachLink )
			{
				links.add( reachLink );
			}
		}
		return links;
	}

	/** The link that takes the reach's outflow (always a ReachLink for a reach); null when none. */
	@Override
	public ReachLink getDownstreamLink()
	{
		return super.getDownstreamLink() instanceof ReachLink link ? link : null;
	}

	/** A place where flow meets the reach (its links' ends); each place is kept once. */
	public void addInflow( Location location )
	{
		if ( location != null )
		{
			inflowLocations.add( location );
		}
	}

	public Set< Location > getInflowLocations()
	{
		return inflowLocations;
	}

	/** Moves the reach's downstream end to the location; told to the listeners when asked. */
	public void connectOutlet( Location location, boolean notify )
	{
		getModel().setPosition( location.getX(), location.getY() );
		extent = null;
		if ( notify )
		{
			fireChanged();
		}
	}

	/** Moves the reach's upstream end to the location; told to the listeners when asked. */
	public void connectInlet( Location location, boolean notify )
	{
		getModel().setUpstreamPoint( location.getX(), location.getY() );
		extent = null;
		if ( notify )
		{
			fireChanged();
		}
	}

	/** The map rectangle the reach spans, from its upstream to its downstream end. */
	public WorldRect getExtent()
	{
		if ( extent == null )
		{
			extent = new WorldRect();
			extent.grow( new WorldPt( getModel().getUpstreamX(), getModel().getUpstreamY() ) );
			extent.grow( new WorldPt( getModel().getX(), getModel().getY() ) );
		}
		return extent;
	}

	// -- Index ---------------------------------------------------------------------------------- //

	/** The element's index as its parts carry it (setIndex), the basin's until one is set. */
	@Override
	public int getIndex()
	{
		return partIndex < 0 ? super.getIndex() : partIndex;
	}

	public void setIndex( int index )
	{
		partIndex = index;
	}

	// -- Series --------------------------------------------------------------------------------- //

	/** The tags of the series the reach's results can show (getDataTypes, 002's name). */
	public List< SeriesTag > getSeriesDescriptors()
	{
		return new ArrayList< SeriesTag >( super.getDataTypes() );
	}

	@Override
	public List getDataTypes()
	{
		return getSeriesDescriptors();
	}

	/** The series the route reads: the combined inflow. */
	public TimeSeriesRecord getInflowBuffer()
	{
		return getInflowSeries();
	}

	/** The series the route writes: the element's outflow. */
	public TimeSeriesRecord getOutflowBuffer()
	{
		return getOutflowSeries();
	}

	/** The window of the run the reach is computed for; null when no run is set. */
	public TimeWindow getTimeWindow()
	{
		Project2 run = getProjectDetails();
		return run == null ? null : new TimeWindow( run.getStartTime(), run.getEndTime() );
	}

	// -- Data the reach's methods use: 003's count calls under 002's names ---------------------- //

	/** A gage was renamed from the previous name; returns how many uses followed. */
	public int count( String prevDataSourceName, String dataSourceName, GageType type )
	{
		return super.setFlowGageValues( prevDataSourceName, dataSourceName, type );
	}

	/** A gage was removed; returns how many uses were cleared. */
	public int count( String dataSourceName, GageType type )
	{
		return super.clearGageValues( dataSourceName, type );
	}

	/** A paired data table was renamed from the previous name; returns how many uses followed. */
	public int count( String prevDataSourceName, String dataSourceName, PairedDataType type )
	{
		return super.setTableValues( prevDataSourceName, dataSourceName, type );
	}

	/** A paired data table was removed; returns how many uses were cleared. */
	public int count( String dataSourceName, PairedDataType type )
	{
		return super.clearTableValues( dataSourceName, type );
	}

	@Override
	public int setFlowGageValues( String previous, String name, GageType type )
	{
		return count( previous, name, type );
	}

	@Override
	public int clearGageValues( String previous, GageType type )
	{
		return count( previous, type );
	}

	@Override
	public int setTableValues( String previous, String name, PairedDataType type )
	{
		return count( previous, name, type );
	}

	@Override
	public int clearTableValues( String previous, PairedDataType type )
	{
		return count( previous, type );
	}

	// -- The run -------------------------------------------------------------------------------- //

	@Override
	public void setPeriodListener( PeriodListener listener )
	{
		super.setPeriodListener( listener );
		recorder = listener == null ? null : new Recorder( listener );
	}

	/** A new run: the reach prepares its inputs and links its route to its series. */
	@Override
	public void resetForSimulation()
	{
		super.resetForSimulation();
		lastPeriod = 0;
		simulationSeries = null;
		if ( getRoute() != null && getLoss() != null )
		{
			prepareInputs();
			linkInputs();
		}
	}

	/** The reach and its parts take the window of the run (the simulation series the reach made). */
	public void prepareInputs()
	{
		if ( simulationSeries == null && getProjectDetails() != null )
		{
			simulationSeries = new SimulationSeries( this, getProjectDetails().getStartTime(),
				getProjectDetails().getEndTime() );
		}
		if ( simulationSeries != null )
		{
			setPeriod( simulationSeries.getStart(), simulationSeries.getEnd(),
				getNetwork() == null ? 0 : getNetwork().countElements( ElementType.SUBBASIN ) );
		}
	}

	/** The element's series take the window, at the run's interval. */
	public void setTimeWindow( TimeWindow window )
	{
		Project2 run = getProjectDetails();
		if ( window != null && run != null )
		{
			setTimeWindow( window.getStartTime(), window.getEndTime(), run.getIntervalMinutes() );
		}
	}

	/** The input links are put in compute order; the reach then links its route. */
	void linkInputs()
	{
		orderLinks();
	}

	/**
	 * The compute of the reach over the run's window starts: its inputs are computed first.
	 * Returns their error count, or the first negative status of an input.
	 */
	public int compute( TimeStep timeStep, boolean useWarmstart )
	{
		Project2 run = getProjectDetails();
		return run == null ? 0 : computeAt( run.getStartTime(), true );
	}

	/**
	 * At the window's first time the route also starts from the inflow there (the outflow the
	 * elements below read at that time), as the first period would start it.
	 */
	@Override
	public int computeAt( HecTime time, boolean includeUpstream )
	{
		int errors = super.computeAt( time, includeUpstream );
		TimeSeriesRecord inflow = getInflowSeries();
		if ( errors >= 0 && getRoute() != null && time.getLocalDateTime().equals( inflow.getStartTime() )
			&& inflow.getValue( 0 ) != MISSING )
		{
			getRoute().compute( TimeStep.of( inflow.getStartTime(), inflow.getIntervalMinutes() ), false );
		}
		return errors;
	}

	/** The reach's parts take the step they compute. */
	protected void prepare( TimeStep timeStep )
	{
		setTimeStep( timeStep );
	}

	/** The inputs' flows at the start of the run's window are summed into the first inflow. */
	protected void startCompute()
	{
		Project2 run = getProjectDetails();
		if ( run != null )
		{
			startTimeStep( run.getStartTime() );
		}
	}

	/** Whether the outflow at the start of the window holds a value from an earlier compute. */
	public boolean hasWarmStart()
	{
		return getOutflowSeries().getValue( 0 ) != MISSING;
	}

	/** The reach's outflow at the end of the step. */
	public double getFlow( TimeStep timeStep, boolean useWarmstart )
	{
		return getOutflowSeries().getValue( timeStep );
	}

	/** The period starts: the reach's parts take its step. */
	protected void preparePeriod( TimeStep timeStep )
	{
		prepare( timeStep );
	}

	/** The reach's sediment inputs of the period are ready (none beyond its methods' here). */
	protected void prepareSediment( TimeStep timeStep )
	{
		prepare( timeStep );
	}

	/** The reach's compute of one period (003's name); the concrete reach routes it. */
	public abstract ComputeState computeStep( TimeStep timeStep );

	abstract ComputeState computePeriod( TimeStep timeStep );

	/**
	 * The reach's outflow of the period: at the first period the route starts cold from the inflow
	 * at the start of the window (startRoute; the network computes from its first period, so the
	 * first period's inflow stands for a missing start). Then the period is the reach's computeStep.
	 */
	@Override
	synchronized ComputeState computePeriodInternal( int period, HecTime time, int interval )
	{
		// A period the run already computed (an element below asks for its inputs' periods too)
		// keeps its outflow.
		if ( period <= lastPeriod )
		{
			return getPeriodState();
		}
		lastPeriod = period;
		TimeSeriesRecord inflow = getInflowSeries();
		int minutes = inflow.getIntervalMinutes() > 0 ? inflow.getIntervalMinutes() : interval;
		// the step of the period, numbered as the period (the sediment model reads its flow by it)
		TimeStep step = TimeStep.of( inflow.getStartTime(), minutes );
		for ( int p = 1; p < period; p++ )
			step = step.next();
		if ( recorder != null )
		{
			recorder.time = new HecTime( time );
			recorder.period = period;
			recorder.interval = interval;
		}
		if ( period == 1 && getRoute() != null )
		{
			startRoute( step );
		}
		if ( getComputedState() == ComputeState.PERIOD_COMPUTED )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
		ComputeState state = computeStep( step );
		setPeriodState( state );
		// The run finishes the elements it left NOT_COMPUTED (prepareForRun).
		if ( state == ComputeState.PERIOD_COMPUTED )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
		return state;
	}

	/** Routes the whole window at once: from a cold start (startRoute) to the end of the inflow. */
	@Override
	public void computeTimeSeries()
	{
		TimeSeriesRecord inflow = getInflowSeries();
		if ( getRoute() == null || inflow.getStartTime() == null )
		{
			return;
		}
		startRoute( TimeStep.of( inflow.getStartTime(), inflow.getIntervalMinutes() ) );
		getRoute().compute( TimeStep.of( inflow.getStartTime(), inflow.getIntervalMinutes() ) );
	}

	/**
	 * The route starts cold at the start of the window: its outflow there is the inflow there (the
	 * inputs' flows there), which the first period's inflow stands for where they have none.
	 */
	private void startRoute( TimeStep first )
	{
		TimeSeriesRecord inflow = getInflowSeries();
		if ( inflow.getValue( 0 ) == MISSING )
		{
			double start = inputFlow( 0 );
			inflow.setValue( 0, start == MISSING ? inflow.getValue( 1 ) : start );
		}
		getRoute().compute( first, false );
	}

	/** The run is over: the element's results are completed, then the reach finishes. */
	@Override
	protected void prepareForRun()
	{
		super.prepareForRun();
		finishComputing();
	}

	/**
	 * The run's sediment pass (after the flow of the window is computed, upstream elements
	 * first): a reach that routes sediment takes the loads its upstream elements computed over
	 * the window (a subbasin's erosion, a reach's or reservoir's outflow load) as its sediment
	 * inflow and computes its sediment step by step from a clean bed again, its model carrying
	 * what each step's flow can; the load it delivers becomes its own sediment load, which the
	 * element below takes in turn.
	 */
	@Override
	public ComputeState newComputedState()
	{
		ComputeState state = super.newComputedState();
		if ( this instanceof Reach reach && reach.isSedimentCapable() && reach.getSedimentModel() != null )
			routeUpstreamSediment( reach.getSedimentModel() );
		return state;
	}

	private void routeUpstreamSediment( hms.model.basin.sediment.BasinModel model )
	{
		List< SedimentLoadSeries > upstream = new ArrayList<>();
		for ( ConnectionLink link : new ArrayList< ConnectionLink >( (List< ConnectionLink >)getInputs() ) )
		{
			if ( link.getFrom() instanceof BasinElement4 from && from.getSedimentLoad() != null )
				upstream.add( from.getSedimentLoad() );
		}
		TimeSeriesRecord inflow = getInflowSeries();
		if ( upstream.isEmpty() || inflow.getStartTime() == null )
			return;
		int minutes = inflow.getIntervalMinutes();
		getSedimentInflow().setWindow( inflow.getStartTime(), inflow.getEndTime(), minutes );
		getSedimentRouteInflow().setWindow( inflow.getStartTime(), inflow.getEndTime(), minutes );
		getSedimentDeposit().setWindow( inflow.getStartTime(), inflow.getEndTime(), minutes );
		// the load the run named (its pathname set before the compute), so that the run stores it
		SedimentLoadSeries out = getSedimentLoad() != null ? getSedimentLoad() : createSedimentLoad();
		out.getLoadSeries().setTimeWindow( inflow.getStartTime(), inflow.getEndTime(), minutes );
		for ( TimeSeriesRecord grade : out.getGrades() )
			grade.setTimeWindow( inflow.getStartTime(), inflow.getEndTime(), minutes );
		out.clear();
		model.prepare();
		// the step of each period, counted from the window's start (its index is the period)
		TimeStep step = TimeStep.of( inflow.getStartTime(), minutes );
		for ( int period = 1; period < inflow.getCount(); period++, step = step.next() )
		{
			ComputeBuffer load = getSedimentInflow().getLoad( step );
			for ( int g = 0; g < load.size(); g++ )
			{
				double sum = 0.0;
				for ( SedimentLoadSeries series : upstream )
				{
					if ( g < series.getGrades().size() && series.getGrades().get( g ).getValue( step ) != MISSING )
						sum += series.getGrades().get( g ).getValue( step );
				}
				load.set( g, sum );
			}
			getSedimentInflow().setLoad( step, load );
			model.computeSediment( step );
			ComputeBuffer routed = getSedimentRouteInflow().getLoad( step );
			double total = 0.0;
			for ( int g = 0; g < routed.size() && g < out.getGrades().size(); g++ )
			{
				out.getGrades().get( g ).setValue( step, routed.get( g ) );
				total += routed.get( g );
			}
			out.getLoadSeries().setValue( step, total );
		}
		model.finish();
	}

	/** The reach's compute of the run is done. */
	protected void finishComputing()
	{
		setPrepared( true );
		setRunState( ComputeState.BASIN_COMPUTED );
	}

	/** Clears the reach's state when it is taken out of a run; the concrete reach says what. */
	protected abstract void resetState();

	/** Tells the run's period listener of a computed step under 003's record calls. */
	protected static final class Recorder
	{
		private final PeriodListener listener;
		private HecTime time;
		private int period;
		private int interval;

		Recorder( PeriodListener listener )
		{
			this.listener = listener;
		}

		/** The whole step was computed. */
		public void record( TimeStep timeStep )
		{
			recordPeriod( timeStep );
		}

		/** The period was computed. */
		public void recordPeriod( TimeStep timeStep )
		{
			listener.onPeriodComputed( period, time, interval > 0 ? interval : timeStep.getIntervalMinutes() );
		}
	}

	// -- The parameter sets the reach holds for a method (001's BasinElements counts them) ------ //

	/** The method of the reach's route; UNSPECIFIED_ROUTE while none is chosen. */
	public RouteMethod getRouteMethod()
	{
		return getRoute() != null ? getRoute().getMethod() : RouteMethod.UNSPECIFIED_ROUTE;
	}

	/** The reach's route when it routes by the method; null otherwise. */
	public hms.model.basin.kwave.RouteMethod lookup( RouteMethod method )
	{
		return getRouteMethod() == method ? getRoute() : null;
	}

	/** The reach's channel loss/gain when it uses the method; null otherwise. */
	public LossMethodType lookup( ChannelLossGainComponent method )
	{
		return getLossType() == method ? getLoss() : null;
	}

	/** The reach's sediment route when it routes sediment by the method; null otherwise. */
	public SedimentRoute lookup( SedimentRouteMethod method )
	{
		if ( this instanceof Reach reach && reach.getSedimentModel() != null )
		{
			SedimentRoute route = reach.getSedimentModel().getRoute();
			if ( route != null && route.getRouteMethod() == method )
			{
				return route;
			}
		}
		return null;
	}
}
