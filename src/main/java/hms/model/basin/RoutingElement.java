package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.NumericMethodParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.reservoir.ReservoirRoute;
import hms.model.basin.reservoir.RouteChange;
import hms.model.basin.sediment.InflowSeriesBoundary;
import hms.model.basin.sediment.SedimentData;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.basin.sediment.SedimentProperties2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.Model;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.data.DataItem;
import hms.model.data.DataListener;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesTag;
import hms.model.data.groups.SeriesGroup;
import hms.model.element.ElementType;
import hms.model.project.Project2;
import hms.util.PropertyEntry;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The element base of 003's reach and reservoir (003 names it BasinElement): a compute element
 * (its inflow is the sum of the flows its inputs send it) that routes that inflow to its outflow
 * through a method of its own, computed one time step (TimeStep) after the other. It keeps the
 * observers told of changes to its methods, the lock its parts switch listeners under, and the
 * locks a compute of the element and of one period are held under. The parameter calls of the
 * compute (applyParameter, createParameterValue) and its checks and report go to the 003 calls of
 * the element (setValue, getQuantity, countErrors, writeSummary).
 */
public abstract class RoutingElement extends ComputeElement implements SchematicElement
{
	/**
	 * The observers of the element's methods (BasinAdapters of editors, sediment views): the
	 * element's listener registry under the name 003 gives it; guarded by itself.
	 */
	protected final List observers = registry;
	/** Held while the element and its parts switch data listener. */
	protected final ReentrantLock lock = new ReentrantLock();
	/** Held over a compute of the element. */
	protected final Semaphore computeLock = new Semaphore( 1 );
	/** Held over the compute of one period. */
	protected final Semaphore stateLock = new Semaphore( 1 );

	/** The listeners of the element (003 reservoir's name of the registry); guarded by itself. */
	protected final List listeners = registry;
	/** Held over a step of the element's compute (simulate). */
	protected final Semaphore runSemaphore = new Semaphore( 1 );
	/** Held over a compute of the element (compute). */
	protected final Semaphore computeSemaphore = new Semaphore( 1 );
	/** Held while the element and its parts switch data listener. */
	protected final ReentrantLock dataLock = lock;
	/** The errors the last check counted (countErrors). */
	protected int errorCount;
	/** Told before and after each step the element computes; null when none watches. */
	protected StepObserver observer;

	private TimeStep timeStep;
	private LocalDateTime periodStart;
	private LocalDateTime periodEnd;

	public RoutingElement( String name, int index, int type, Basin network, double x, double y, double width,
		double height )
	{
		super( name, index, type, network, x, y, width, height );
	}

	/** A new element made from its name, index, basin and place (type 0, as the basin makes elements). */
	public RoutingElement( ReachInput2 input )
	{
		this( input.name, input.index, 0, input.basin, input.x, input.y, input.width, input.height );
	}

	/** A copy of the source element placed in the target network. */
	public RoutingElement( Basin target, RoutingElement source )
	{
		super( target, source );
	}

	// -- Observers and changes ------------------------------------------------ //

	/** The element's methods changed: its results are no longer current. */
	public void clearCache()
	{
		componentChanged();
	}

	// -- The run -------------------------------------------------------------- //

	/** The run the element is computed for (its basin's). */
	public Project2 getProjectDetails()
	{
		return getSimulationRun();
	}

	/** The window of the run. */
	public void setPeriod( LocalDateTime start, LocalDateTime end, int count )
	{
		periodStart = start;
		periodEnd = end;
	}

	public LocalDateTime getPeriodStart()
	{
		return periodStart;
	}

	public LocalDateTime getPeriodEnd()
	{
		return periodEnd;
	}

	public void setTimeStep( TimeStep timeStep )
	{
		this.timeStep = timeStep;
	}

	public TimeStep getTimeStep()
	{
		return timeStep;
	}

	/** Whether the element is left out of computes (setEnabled false). */
	public boolean isDisabled()
	{
		return getStatus().isInactive();
	}

	/** The status of the compute of the current period (getComputedState). */
	public void setStatus( ComputeState state )
	{
		setComputedState( state );
	}

	public ComputeState getCachedStatus()
	{
		return getComputedState();
	}

	public void setComputeStatus( ComputeState state )
	{
		setComputedState( state );
	}

	// -- Series --------------------------------------------------------------- //

	/** The element's computed outflow. */
	public TimeSeriesRecord getOutflowSeries()
	{
		return getOutflow();
	}

	/** The sum of the inflows, as a series. */
	public HmsTimeSeries getCombinedInflow()
	{
		return getInflowSeries().getSeries();
	}

	/** The series of the sediment the element computes; none beyond its methods' by default. */
	public List< HmsTimeSeries > getSedimentTimeSeries()
	{
		return new ArrayList<>();
	}

	// -- The basin file --------------------------------------------------------- //

	/**
	 * Writes the start of the element's block: its header and the lines every element has; the
	 * element then adds its methods' lines and the end of the block. Returns 0.
	 */
	public int writeTo( PrintWriter writer )
	{
		writeHeader( writer );
		super.writeSummary( writer );
		return 0;
	}

	/** Takes the state every element has from the source (area, gages, computation point). */
	public int copyFrom( BasinElement2 source )
	{
		return copyStateFrom( source );
	}

	// -- Parameters, checks and report --------------------------------------- //

	/** Sets a parameter of the element's methods; returns its range check (setParameter). */
	public int setValue( Parameter2< ? > parameter, HecDouble value )
	{
		return setParameter( parameter, value );
	}

	/** The current value of a parameter of the element's methods (getParameter). */
	public ParamRange getQuantity( Parameter2< ? > parameter )
	{
		return getParameter( parameter );
	}

	/** Sets a parameter of the element's methods (003 reservoir's name); -1: the base has none. */
	public int setParameter( Parameter2< ? > parameter, HecDouble value )
	{
		return -1;
	}

	/** The value of a parameter of the element's methods; an empty range: the base has none. */
	public ParamRange getParameter( Parameter2< ? > parameter )
	{
		return new ParamRange();
	}

	/** Reports the problems of the element's methods; returns how many there are. */
	public int countErrors()
	{
		return 0;
	}

	/** A trial parameter (optimization) is set as the method parameter its type names. */
	@Override
	public int applyParameter( NumericMethodParameter parameter, HecDouble value )
	{
		return setValue( asAttribute( parameter ), value );
	}

	@Override
	public ParamRange createParameterValue( NumericMethodParameter parameter )
	{
		return getQuantity( asAttribute( parameter ) );
	}

	protected static Attribute2 asAttribute( NumericMethodParameter parameter )
	{
		Attribute2 attribute = new Attribute2( parameter.getType(), parameter.getValue() );
		attribute.setIndex( parameter.getIndex() );
		return attribute;
	}

	@Override
	public int countIssues( List issues )
	{
		return countErrors();
	}

	@Override
	public int writeReport( PrintWriter writer )
	{
		writeSummary( writer );
		return 0;
	}

	// -- 003's reservoir compute under the names of its base ------------------------------------ //

	/** Told of each step an element computes (a run's progress view). */
	public interface StepObserver
	{
		void beforeStep( TimeStep timeStep );

		void afterStep( TimeStep timeStep );
	}

	public void setObserver( StepObserver observer )
	{
		this.observer = observer;
	}

	/** The kind of element: the one the concrete element gives (getType). */
	@Override
	public ElementType getElementType()
	{
		return getType();
	}

	/** The element as the schematic shows it. */
	public SchematicElement getSchematic()
	{
		return this;
	}

	/** How the element passes its flow on: as it enters (a route method may regulate it). */
	public HydraulicType getHydraulicType()
	{
		return HydraulicType.UNREGULATED;
	}

	/** The listeners registered since the last change are kept; none are dropped here. */
	protected void refreshListeners()
	{
		validateListeners();
	}

	/** The element changed: its listeners are told. */
	public void notifyChanged()
	{
		fireChanged();
	}

	/** The elements of the element's sediment changed; the base has none to tell of. */
	public void notifyElementsChanged()
	{
		notifyChanged();
	}

	/** Tells the listeners that the auxiliary flow changed (null: removed). */
	public void notifyLinkChanged( AuxiliaryFlow flow )
	{
		notifyLinkChanged( flow == null ? null : flow.getLink() );
	}

	/** The units the element's values are given in (the unit system's name). */
	public String getUnits()
	{
		return getUnitSystem() == 1 ? "English" : "SI";
	}

	/**
	 * The element's combined inflow series (the base's own: 003's reservoir gives its route's
	 * source series as getInflowSeries, and its route is made over this one).
	 */
	public TimeSeriesRecord getInflow()
	{
		return super.getInflowSeries();
	}

	/** The series a route is made over: the combined inflow (getInflow). */
	@Override
	public TimeSeriesRecord getRouteInflowSeries()
	{
		return getInflow();
	}

	/**
	 * Whether the element's route is reset, readied and written through the calls here: 002's
	 * Reservoir (a ReservoirElement) resets, computes and writes its route itself.
	 */
	private boolean routesHere()
	{
		return !( this instanceof Reservoir );
	}

	/** The series the element's outflow is routed from: the combined inflow. */
	public TimeSeriesRecord getInflowElement()
	{
		return getInflow();
	}

	/** The inflow the element keeps when its route is taken as given: the combined inflow. */
	public TimeSeriesRecord getPendingInflow()
	{
		return getInflow();
	}

	/** The element's outflow at the step. */
	public double getResultValue( TimeStep timeStep, boolean defer )
	{
		return getOutflow().getValueAt( timeStep );
	}

	/** The element's storage series; the base stores nothing beyond its outflow. */
	public TimeSeriesRecord getStorageSeries()
	{
		return getOutflow();
	}

	public TimeSeriesRecord getOutflowSeriesSet()
	{
		return getOutflow();
	}

	/** The step of the run in minutes. */
	public int getDuration()
	{
		Project2 run = getProjectDetails();
		return run == null ? 0 : run.getIntervalMinutes();
	}

	/** Whether the run computes its whole window at once (a run with one sequence). */
	public boolean isFullRange()
	{
		Project2 run = getProjectDetails();
		return run == null || run.getSequenceCount() <= 1;
	}

	/** Whether the element computed the run's last step. */
	public boolean isFinished()
	{
		Project2 run = getProjectDetails();
		return run != null && timeStep != null
			&& !TimeConverter.toHecTime( timeStep.getEnd() ).lessThan( run.getEndTime() )
			&& getComputedState() == ComputeState.BASIN_COMPUTED;
	}

	/** Whether the element's settings can be computed (no errors counted). */
	public boolean isValid()
	{
		return countErrors() == 0;
	}

	/** The links that bring the element its inflow. */
	public List getUpstreamLinks()
	{
		return getInputs();
	}

	/** Where the element's inflow enters: its own point. */
	public Location getInflowLocation()
	{
		return new Location( this, getModel().getX(), getModel().getY() );
	}

	/** The element the main outflow goes to; null when the element has no downstream link. */
	public BasinElement getSourceLocation()
	{
		return getDownstreamLink() == null ? null : getDownstreamLink().getTo();
	}

	/** The element's inflow at a location (its own); missing elsewhere. */
	public double getInflowValue( Location location, TimeStep timeStep )
	{
		return location != null && location.equals( getInflowLocation() ) ? getInflowSeries().getValueAt( timeStep )
			: -3.4028234663852886E38;
	}

	public double getInflowValueAt( Location location, TimeStep timeStep )
	{
		return location != null && location.equals( getInflowLocation() ) ? getInflowSeries().getValueAt( timeStep )
			: -3.4028234663852886E38;
	}

	/** The flow the element sends the element given at the step: its outflow. */
	public double getElementValue( BasinElement2 element, TimeStep timeStep, boolean defer )
	{
		return getOutflow().getValueAt( timeStep );
	}

	/** The run's window: the element's series take it. */
	public void setRunWindow( HecTime start, HecTime end )
	{
		Project2 run = getProjectDetails();
		setTimeWindow( start, end, run == null ? getInflowSeries().getIntervalMinutes() : run.getIntervalMinutes() );
	}

	/** The run's window in 003's form: start, end and the step in minutes. */
	public void setWindow( LocalDateTime start, LocalDateTime end, int duration )
	{
		setPeriod( start, end, duration );
		setTimeWindow( TimeConverter.toHecTime( start ), TimeConverter.toHecTime( end ), duration );
	}

	/** The element's place in the compute order. */
	public void setSequence( int value )
	{
		setPeriodIndex( value );
	}

	/** A property of the element's stored results (key, value). */
	public void setProperty( String key, String value )
	{
		markChanged();
	}

	/** The element's results are computed again from its settings: its listeners are told. */
	public void update()
	{
		componentChanged();
	}

	public void setDirty( boolean dirty )
	{
		setModified( dirty );
	}

	/** Flags of a finished compute are cleared. */
	protected void resetFlags()
	{
		setComputed( false );
	}

	/** A new sequence of the run: true when the element changed since it was computed. */
	public boolean adjustSequence( int nextSequence )
	{
		return newComputedState() == ComputeState.BASIN_COMPUTED && isComputed();
	}

	/** Readies the element's route for a run where its outflow is taken as given. */
	void prepareRoute()
	{
		super.updateRegulation();
	}

	@Override
	void updateRegulation()
	{
		if ( routesHere() )
		{
			prepareRoute();
		}
		else
		{
			super.updateRegulation();
		}
	}

	/** The result series of the run are made: the element's and its route's take the run's window. */
	public void initRouteData()
	{
		Project2 run = getProjectDetails();
		if ( run != null )
		{
			setRunWindow( run.getStartTime(), run.getEndTime() );
			RouteChange route = getRouteElement();
			if ( route != null )
			{
				route.setWindow( run.getStartTime().getLocalDateTime(), run.getEndTime().getLocalDateTime(),
					run.getIntervalMinutes() );
			}
		}
	}

	/** The last period of the current run the element's route computed; 0 before its first. */
	private int lastRoutePeriod;

	/**
	 * A new run: an element with a route (003's reservoir) routes from the element's combined
	 * inflow to its outflow, and makes its result series and the route's window (initRouteData).
	 */
	@Override
	public void resetForSimulation()
	{
		super.resetForSimulation();
		lastRoutePeriod = 0;
		RouteChange route = getRouteElement();
		if ( route != null && getSimulationRun() != null && routesHere() )
		{
			route.setInflow( getInflow() );
			route.setOutflow( getOutflow() );
			initRouteData();
		}
	}

	/**
	 * The element's outflow of the period, for an element with a route: the element's compute of
	 * the period's time step (compute), once the period's inflow is summed. Other elements pass
	 * their inflow on.
	 */
	@Override
	synchronized ComputeState computePeriodInternal( int period, HecTime time, int interval )
	{
		if ( getRouteElement() == null )
		{
			return super.computePeriodInternal( period, time, interval );
		}
		// A period already computed (an element below asks for its inputs' periods too) keeps its
		// outflow.
		if ( period <= lastRoutePeriod )
		{
			return getPeriodState();
		}
		lastRoutePeriod = period;
		TimeSeriesRecord inflow = getInflowSeries();
		int minutes = inflow.getIntervalMinutes() > 0 ? inflow.getIntervalMinutes() : interval;
		TimeStep step = TimeStep.of( inflow.getStartTime().plusMinutes( (long)( period - 1 ) * minutes ), minutes );
		if ( getComputedState() == ComputeState.PERIOD_COMPUTED )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
		ComputeState state = compute( step );
		setPeriodState( state );
		if ( periodListener != null )
		{
			periodListener.onPeriodComputed( period, time, interval );
		}
		// The run finishes the elements it left NOT_COMPUTED.
		if ( state == ComputeState.PERIOD_COMPUTED )
		{
			setComputedState( ComputeState.NOT_COMPUTED );
		}
		return state;
	}

	/** Computes one step of the element: its inputs' flows summed into its inflow. */
	public int simulate( TimeStep timeStep, boolean defer )
	{
		setTimeStep( timeStep );
		int errors = computeAt( TimeConverter.toHecTime( timeStep.getEnd() ), true );
		return errors < 0 ? errors : 0;
	}

	/** Ends a step: the element's flow is its outflow of the step. */
	public void endStep()
	{
		finishTimeStep();
	}

	/** Applies the step's results; the base keeps them as computed. */
	public void applyTimeStep( TimeStep timeStep )
	{
	}

	/** Starts the compute of a step: the element's inputs are computed first. */
	protected void beginCompute( TimeStep timeStep )
	{
		setTimeStep( timeStep );
	}

	/** Computes the whole window, one step after the other. */
	@Override
	public void computeTimeSeries()
	{
		TimeSeriesRecord inflow = getInflowSeries();
		if ( inflow.getStartTime() == null || inflow.getIntervalMinutes() <= 0 )
		{
			return;
		}
		TimeStep step = TimeStep.of( inflow.getStartTime(), inflow.getIntervalMinutes() );
		for ( int i = 1; i < inflow.size(); i++ )
		{
			compute( step );
			step = step.next();
		}
	}

	/** Computes one step of the element (its route). */
	public ComputeState compute( TimeStep timeStep )
	{
		beginCompute( timeStep );
		return computeRoute( timeStep );
	}

	/** The element's own outflow of the step; the base passes its inflow on. */
	ComputeState computeRoute( TimeStep timeStep )
	{
		getOutflow().setValue( timeStep, getInflowSeries().getValueAt( timeStep ) );
		return ComputeState.PERIOD_COMPUTED;
	}

	/** The elements below compute the step. */
	protected void computeDownstream( TimeStep timeStep )
	{
		propagateDownstream();
	}

	public ComputeState getComputeStatus()
	{
		return getComputedState();
	}

	public ComputeState getRouteStatus()
	{
		return getPeriodState();
	}

	public void setFinalStatus( ComputeState state )
	{
		setComputedState( state );
	}

	public void setComputedStatus( ComputeState state )
	{
		setComputedState( state );
	}

	/** Ends the compute of the run. */
	protected void finishCompute()
	{
		finishTimeStep();
	}

	/** Ends an update of the element's results. */
	protected void finishUpdate()
	{
		componentChanged();
	}

	/** The sediment series before and after the element; none at the base. */
	public TimeSeriesRecord getPreSeries()
	{
		return null;
	}

	public TimeSeriesRecord getPostSeries()
	{
		return null;
	}

	protected void computePreSeries( TimeStep timeStep )
	{
	}

	protected void computePostSeries( TimeStep timeStep )
	{
	}

	// -- Sediment and methods of the element (the concrete element holds them) ----------------- //

	public boolean isSedimentEnabled()
	{
		return isComputeSedimentEnabled();
	}

	/** The base follows its basin's sediment setting; an element with its own overrides this. */
	public void setSedimentEnabled( boolean enabled )
	{
	}

	public void disableSediment()
	{
		setSedimentEnabled( false );
	}

	public FallVelocityMethod getFallVelocity()
	{
		return FallVelocityMethod.UNSPECIFIED;
	}

	public void setAttribute( Attribute2 attribute, boolean category )
	{
	}

	public Model getModelForAttribute( Attribute2 attribute )
	{
		return null;
	}

	public boolean isReservoir()
	{
		return false;
	}

	/** The parameters of the element's methods (optimization). */
	public List< Parameter2< ? > > getModelParameters()
	{
		return new ArrayList<>();
	}

	/** The element's series the descriptor names; null when the element has none. */
	public TimeSeriesRecord getSeries( SeriesDescriptor descriptor )
	{
		return getSeriesFor( descriptor.getTag() );
	}

	/** The descriptors of the series the element's results show. */
	public List< SeriesDescriptor > getDescriptors()
	{
		List< SeriesDescriptor > result = new ArrayList<>();
		for ( Object type : getDataTypes() )
		{
			result.add( SeriesDescriptor.of( ( (SeriesTag)type ).getKind() ) );
		}
		return result;
	}

	/** The element's data listener is handed on to its parts. */
	public void onSeriesChanged( DataListener listener )
	{
	}

	/** Takes the settings of an element of the same kind. */
	public int updateFrom( BasinElement2 element )
	{
		return copyFrom( element );
	}

	/** The element's lines of the basin file that every element has. */
	public void writeDetails( PrintWriter writer )
	{
		super.writeSummary( writer );
	}

	/**
	 * The element's block in the basin file: an element with a route (003's reservoir) writes its
	 * details (its route's and sediment's records after the common lines); the basin ends the block.
	 */
	@Override
	public void writeData( PrintWriter writer )
	{
		if ( getRouteElement() != null && routesHere() )
		{
			writeDetails( writer );
		}
		else
		{
			super.writeData( writer );
		}
	}

	/** Reads a stored series record of the element; 0 when none is the element's. */
	public int setSeries( String command, String dssPart, DataItem record )
	{
		return 0;
	}

	public int readRecord( String command, DataItem item )
	{
		return 0;
	}

	public int readRecord( String command, String dssPart, PropertyEntry record )
	{
		return 0;
	}

	public int readRecord( String command, PropertyEntry record )
	{
		return 0;
	}

	/** A trial parameter is locked (or freed) as the method parameter its type names. */
	@Override
	public void setParameter( NumericMethodParameter parameter, boolean state )
	{
		setAttribute( asAttribute( parameter ), state );
	}

	/** The element's lines of the basin file with the end of its block; the number of errors. */
	public int writeResults( PrintWriter writer )
	{
		super.writeSummary( writer );
		return 0;
	}

	@Override
	public void writeSummary( PrintWriter writer )
	{
		if ( routesHere() )
		{
			writeResults( writer );
		}
		else
		{
			super.writeSummary( writer );
		}
	}

	/** The series every element lists (before the ones of its route and inflows). */
	public List getBaseTimeSeriesList()
	{
		return super.getTimeSeriesList();
	}

	/** Takes a link off the element's inputs. */
	public int removeLink( ReachLink link )
	{
		if ( getInputs().remove( link ) )
		{
			link.dispose();
			return 0;
		}
		return -1;
	}

	// -- A reservoir's sediment: what 003's reservoir sediment methods ask of their element ------ //

	private SedimentInflow sedimentInflow;
	private SedimentInflow sedimentOutflow;
	private SedimentFactor sedimentFactor;
	private InflowSeriesBoundary seriesBoundary;
	private SedimentProperties2 sedimentProperties;

	/** The element's route method; none at the base (a reservoir's gives its route). */
	public RouteChange getRouteElement()
	{
		return null;
	}

	/**
	 * The flow the element sends the element given in a period: to the target of its auxiliary
	 * flow, the release of its route's auxiliary outlets; to the element below, its outflow.
	 */
	@Override
	public double getFlowTo( BasinElement element, int step )
	{
		AuxiliaryFlow flow = getAuxiliaryFlow();
		RouteChange route = getRouteElement();
		if ( flow != null && route != null && route.hasAuxiliary() && flow.getTarget().getElement() == element )
		{
			return route.getAuxiliaryFlowSeries().valueAt( step );
		}
		return super.getFlowTo( element, step );
	}

	/** The element's auxiliary flow; none at the base. */
	public AuxiliaryFlow getAuxiliaryFlow()
	{
		return null;
	}

	/** The run the element computes in. */
	public Project2 getProject()
	{
		return getProjectDetails();
	}

	/** The grade scale of the basin's sediment (its grain classes). */
	public hms.model.basin.sediment.BasinElement getBasinElement()
	{
		return getHydraulics();
	}

	/** The number of grain classes. */
	public int getSize()
	{
		return getBasinElement() == null ? 0 : getBasinElement().getSize();
	}

	/** The sediment load entering the element, grade by grade. */
	public synchronized SedimentInflow getSedimentInflow()
	{
		if ( sedimentInflow == null )
		{
			sedimentInflow = new SedimentInflow( getHydraulics(),
				SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ), DssDataType.PER_CUM );
		}
		return sedimentInflow;
	}

	/** The sediment load the element releases to its outflow. */
	public synchronized SedimentInflow getSedimentOutflow()
	{
		if ( sedimentOutflow == null )
		{
			sedimentOutflow = new SedimentInflow( getHydraulics(),
				SeriesTag.of( SeriesKind.SEDIMENT_LOAD ), DssDataType.PER_CUM );
		}
		return sedimentOutflow;
	}

	/** The sediment load passed on to the element below; null when the element has none below. */
	public synchronized SedimentFactor getSedimentFactor()
	{
		if ( getDownstreamLink() == null )
		{
			return null;
		}
		if ( sedimentFactor == null )
		{
			sedimentFactor = new SedimentFactor( getHydraulics(),
				SeriesTag.of( SeriesKind.COMBINED_SEDIMENT ), DssDataType.PER_CUM );
		}
		return sedimentFactor;
	}

	/** The sediment factor once made (getSedimentFactor); null before. */
	public synchronized SedimentFactor getActiveSedimentFactor()
	{
		return sedimentFactor;
	}

	/**
	 * The bulk flow passed on below: the outflow plus the sediment volume it carries; null when
	 * the element has no sediment factor.
	 */
	public synchronized InflowSeriesBoundary getSeriesBoundary()
	{
		if ( seriesBoundary == null && getSedimentFactor() != null )
		{
			SeriesDescriptor descriptor = SeriesDescriptor.of( SeriesKind.COMBINED_INFLOW );
			descriptor.setParameter( "Combined Bulk Flow" );
			seriesBoundary = new InflowSeriesBoundary( getSedimentFactor(), getOutflow(),
				descriptor );
		}
		return seriesBoundary;
	}

	/** The bulk flow series once made (getSeriesBoundary); null before. */
	public synchronized InflowSeriesBoundary getActiveSeriesBoundary()
	{
		return seriesBoundary;
	}

	/** Whether sediment also leaves by the element's auxiliary flow. */
	public boolean hasAuxiliarySediment()
	{
		return getAuxiliaryFlow() != null && isSedimentEnabled();
	}

	/**
	 * The element's own sediment properties (specific gravity, unit weights) as its sediment
	 * method reads and writes them in its block.
	 */
	public synchronized SedimentData getSedimentData()
	{
		if ( sedimentProperties == null )
		{
			sedimentProperties = new SedimentProperties2();
		}
		return new SedimentData( sedimentProperties );
	}

	public FallVelocityMethod getFallVelocityMethod()
	{
		return getFallVelocity();
	}

	/** The lowest elevation of the pool; -Float.MAX_VALUE when the route has no elevation table. */
	public double getBottomElevation()
	{
		return getRouteElement() instanceof ReservoirRoute route
			? route.getBottomElevation() : -Float.MAX_VALUE;
	}

	/** The element's main outflow, step by step (evaluate). */
	public TimeSeriesRecord getBaseFunction()
	{
		return getOutflow();
	}

	/** The element's data changed: it is computed again. */
	public void dataChanged()
	{
		if ( routesHere() )
		{
			markChanged();
		}
		else
		{
			super.dataChanged();
		}
	}

	/** The element was changed by an edit. */
	public void setModified()
	{
		setModified( true );
	}

	public void markModified()
	{
		setModified( true );
	}
}
