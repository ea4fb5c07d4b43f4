package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.NumericMethodParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;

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
public abstract class RoutingElement extends ComputeElement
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

	/** The name messages about the element give it. */
	public String getId()
	{
		return getName();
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

	/** Sets a parameter of the element's methods; returns its range check. */
	public abstract int setValue( Parameter2< ? > parameter, HecDouble value );

	/** The current value of a parameter of the element's methods. */
	public abstract ParamRange getQuantity( Parameter2< ? > parameter );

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
}
