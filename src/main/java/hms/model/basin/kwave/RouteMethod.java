package hms.model.basin.kwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Value;
import hms.model.Attribute2;
import hms.model.MethodCategory;
import hms.model.Model;
import hms.model.ModelCategory;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.ComputeState;
import hms.model.basin.ReachElement;
import hms.model.basin.loss.LossMethodType;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.routing.MethodParameters;
import hms.model.data.DataListener;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

/**
 * The routing of a reach: moves the reach's inflow series (the combined inflow at its upstream end)
 * to its outflow series (at its downstream end), one period after the other. The value at index 0
 * of both series is the one at the start of the window; the outflow there is the initial condition
 * (the inflow at the start less the channel loss, unless a warm start keeps the state the route was
 * left in). Each method computes the outflow at the end of a period from the inflows at both ends of
 * it and the outflow at its start (routePeriod), keeping whatever state it carries between periods.
 * <p>
 * The method's parameters are Attribute2s keyed by their names ("Muskingum K" ...); the basin file
 * holds them as "Name: value" records after the reach's "Route:" record, and they are read back by
 * the name, blanks and case ignored.
 */
public abstract class RouteMethod implements Model
{
	protected static final double MISSING = HecDouble.UNDEFINED;
	private static final int BISECTIONS = 100;

	protected final ReachElement reach;
	protected TimeSeriesRecord inflow;
	protected TimeSeriesRecord outflow;
	private final MethodParameters parameters = new MethodParameters();
	private String name = "";
	private int index;
	private RoutingType solverMethod;
	private TimeStep timeStep;
	private LocalDateTime periodStart;
	private LocalDateTime periodEnd;
	/** The index of the last outflow value computed; 0 when only the initial value is. */
	private int lastComputed;
	/** The route's own outflow at the end of the last period routed, before the channel loss takes its part. */
	private double routed = MISSING;
	private boolean disposed;
	/** The water the route moves, recorded for the reach's sediment model; null when not routed. */
	private SedimentRouteInput sedimentInput;
	/** The listener on the project's data the reach hands its route; null when none. */
	private DataListener dataListener;
	/** The names of the parameters locked against a trial's changes. */
	private final Set< String > locked = new HashSet<>();

	protected RouteMethod( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		this.reach = reach;
		this.inflow = inflow;
		this.outflow = outflow;
		if ( reach != null )
		{
			name = reach.getName();
		}
	}

	/** A copy of the source route, with its parameter values, for the reach. */
	protected RouteMethod( RouteMethod source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		solverMethod = source.solverMethod;
		index = source.index;
	}

	/** Adds a parameter of the method; the subclasses add theirs when they are made. */
	protected Attribute2 addParameter( String key, double minimum, double maximum, int digits, String units )
	{
		Attribute2 parameter = parameters.add( key, minimum, maximum, digits, units );
		parameter.setIndex( index );
		parameter.setComponent( getMethod() );
		return parameter;
	}

	/** The parameter's value; MISSING while it is not set. */
	protected static double valueOf( Attribute2 parameter )
	{
		return MethodParameters.valueOf( parameter );
	}

	public abstract hms.model.basin.RouteMethod getMethod();

	/** Makes the state for the first period from the outflow at the start of the window. */
	protected abstract void startRouting( double initialOutflow );

	/**
	 * The outflow at the end of the period of the given length (minutes), from the inflows at its
	 * start and end and the outflow at its start.
	 */
	protected abstract double routePeriod( double inflowStart, double inflowEnd, double outflowStart,
		int minutes );

	/** Reports a problem of the route as one of its reach's (or on its own when it has none). */
	public void reportError( int code, Object[] arguments, ErrorLevel level, ErrorDestination destination )
	{
		if ( reach != null )
		{
			reach.reportError( code, arguments, level, destination );
		}
		else
		{
			ErrorProcessor.notifyError( code, arguments, level, destination );
		}
	}

	/** The solver the method computes with (Muskingum-Cunge: standard or eight-point section). */
	public void setMethod( RoutingType method )
	{
		solverMethod = method;
	}

	public RoutingType getRoutingType()
	{
		return solverMethod;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex( int index )
	{
		this.index = index;
		parameters.setIndex( index );
	}

	/** Follows the reach's renaming: the route is named after the reach. */
	public void renameElement( String oldName, String ownerName, String newName )
	{
		if ( name.equals( oldName ) || name.equals( ownerName ) )
		{
			name = newName;
		}
	}

	/** The window of the run the route is computed for. */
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

	public void setInflow( TimeSeriesRecord inflow )
	{
		this.inflow = inflow;
	}

	public void setOutflow( TimeSeriesRecord outflow )
	{
		this.outflow = outflow;
	}

	public TimeSeriesRecord getInflow()
	{
		return inflow;
	}

	public TimeSeriesRecord getOutflow()
	{
		return outflow;
	}

	/** Sizes the outflow to the inflow's window; nothing is computed yet. */
	public void initialize()
	{
		if ( inflow != null && outflow != null && inflow.getStartTime() != null )
		{
			outflow.setTimeWindow( inflow.getStartTime(), inflow.getEndTime(), inflow.getIntervalMinutes() );
		}
		lastComputed = 0;
	}

	/** Readies the route for a run: the computed state of an earlier run is dropped. */
	public void prepare()
	{
		lastComputed = 0;
	}

	public void setTimeStep( TimeStep timeStep )
	{
		this.timeStep = timeStep;
	}

	public TimeStep getTimeStep()
	{
		return timeStep;
	}

	/**
	 * Sets the outflow at the start of the step: the inflow there less the channel loss on a cold
	 * start; a warm start keeps the outflow the route holds there. The route's state is made from
	 * that outflow before the loss.
	 */
	public void compute( TimeStep timeStep, boolean warmStart )
	{
		int start = indexOf( timeStep.getStart() );
		if ( start < 0 )
		{
			return;
		}
		double initial = outflow.getValue( start );
		LossMethodType loss = reach == null ? null : reach.getLoss();
		// with a channel loss the stored outflow is past the loss: the route's own flow that gave it is kept
		if ( loss == null || routed == MISSING || loss.applyLoss( routed, inflow.getIntervalMinutes() ) != initial )
		{
			routed = initial;
		}
		if ( !warmStart || initial == MISSING )
		{
			initial = routed = initialOutflow( inflow.getValue( start ) );
			// the reach's channel loss takes its part of the first value as of every routed one
			if ( loss != null && initial != MISSING )
			{
				initial = loss.applyLoss( initial, inflow.getIntervalMinutes() );
			}
			outflow.setValue( start, initial );
		}
		startRouting( routed );
		lastComputed = start;
	}

	/** The outflow a cold start begins with, given the inflow then: the inflow itself here. */
	protected double initialOutflow( double inflowAtStart )
	{
		return inflowAtStart;
	}

	/**
	 * Routes every period from the step to the end of the window: PERIOD_COMPUTED, or FAILED when
	 * the route has no series or the step is not one of their window.
	 */
	public ComputeState compute( TimeStep timeStep )
	{
		if ( inflow == null || outflow == null )
		{
			return ComputeState.FAILED;
		}
		int first = indexOf( timeStep.getEnd() );
		if ( first < 1 )
		{
			return ComputeState.FAILED;
		}
		if ( lastComputed != first - 1 )
		{
			compute( timeStep, false );
		}
		for ( int i = first; i <= inflow.getLastIndex(); i++ )
		{
			computeValue( i );
		}
		return ComputeState.PERIOD_COMPUTED;
	}

	/** Routes the one period of the step (the periods before it are computed first). */
	public void computePeriod( TimeStep timeStep )
	{
		int end = indexOf( timeStep.getEnd() );
		if ( end < 1 )
		{
			return;
		}
		if ( lastComputed >= end || lastComputed < 0 )
		{
			// The period is computed again from the start of the window.
			compute( timeStep.minusMinutes( ( end - 1 ) * timeStep.getIntervalMinutes() ), false );
		}
		for ( int i = lastComputed + 1; i <= end; i++ )
		{
			computeValue( i );
		}
	}

	private void computeValue( int i )
	{
		double flow = routePeriod( inflow.getValue( i - 1 ), inflow.getValue( i ), routed, inflow.getIntervalMinutes() );
		routed = flow;
		// The reach's channel loss takes its part of the routed flow.
		LossMethodType loss = reach == null ? null : reach.getLoss();
		if ( loss != null )
		{
			flow = loss.applyLoss( flow, inflow.getIntervalMinutes() );
		}
		outflow.setValue( i, flow );
		if ( sedimentInput != null )
		{
			sedimentInput.record( i, inflow.getValue( i ), flow );
		}
		lastComputed = i;
	}

	private int indexOf( LocalDateTime time )
	{
		if ( inflow == null || inflow.getStartTime() == null || inflow.getIntervalMinutes() <= 0 )
		{
			return -1;
		}
		long minutes = ChronoUnit.MINUTES.between( inflow.getStartTime(), time );
		if ( minutes < 0 || minutes % inflow.getIntervalMinutes() != 0 )
		{
			return -1;
		}
		return (int) ( minutes / inflow.getIntervalMinutes() );
	}

	/**
	 * The record of the water the route moves that the reach's sediment model reads; null (the
	 * reach does not route sediment) records nothing.
	 */
	public void setSedimentInput( SedimentRouteInput input )
	{
		sedimentInput = input;
	}

	public SedimentRouteInput getSedimentInput()
	{
		return sedimentInput;
	}

	/** The run is over; the state is kept for a warm start. */
	public void finish()
	{
	}

	public void dispose()
	{
		disposed = true;
		inflow = null;
		outflow = null;
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	/** The number of the method's parameters that are not set. */
	public int countErrors()
	{
		return parameters.countUnset();
	}

	/**
	 * Reports the data the route needs for a run that is not given or not in the project; returns
	 * how many were reported. The base needs none.
	 */
	public int validate()
	{
		return 0;
	}

	/** Reports each required parameter that is not set (ERROR 41426: reach, parameter); returns how many. */
	protected int reportUnset( Attribute2... required )
	{
		int unset = 0;
		for ( Attribute2 parameter : required )
		{
			if ( valueOf( parameter ) == MISSING )
			{
				reportError( 41426, new Object[] { getName(), parameter.getName() }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST );
				unset++;
			}
		}
		return unset;
	}

	/** Reads the unhandled records that name a parameter of the method. */
	public void readProperties( List< PropertyEntry > records )
	{
		parameters.read( records );
	}

	/**
	 * Reads the method's parameters from the records of the block; 0 when the block is for this
	 * method, -1 when it names another.
	 */
	public int readRecords( String methodName, List< PropertyEntry > records )
	{
		if ( methodName != null && !methodName.trim().equalsIgnoreCase( getMethod().getName() ) )
		{
			return -1;
		}
		readProperties( records );
		return 0;
	}

	/** Writes "Route: method" and the parameters that are set. Returns 0. */
	public int writeTo( PrintWriter writer )
	{
		writer.println( "     Route: " + getMethod().getName() );
		parameters.write( writer );
		return 0;
	}

	public void writeSummary( PrintWriter writer )
	{
		writeTo( writer );
	}

	/** Takes the source's parameter values (a route of the same method). */
	public void setFrom( RouteMethod source )
	{
		solverMethod = source.solverMethod;
		parameters.copyFrom( source.parameters );
	}

	public List< Attribute2 > getInputAttributes()
	{
		return parameters.list();
	}

	public List< Parameter2< ? > > getInputParameters()
	{
		return new ArrayList<>( parameters.list() );
	}

	/** The parameters of the category: the route's for the channel route category, else none. */
	public List< Attribute2 > getAttributes( ModelCategory category )
	{
		if ( category != null && category.getCategory() == MethodCategory.CHANNEL_ROUTE )
		{
			return getInputAttributes();
		}
		return new ArrayList<>();
	}

	/** The channel the route moves water through; null for a route without one. */
	public BasinChannel getBasinChannel()
	{
		return null;
	}

	/**
	 * Whether the route can apply the channel loss/gain method: no loss always, a constant loss on
	 * any route; a percolation loss needs the wetted area of a channel.
	 */
	public boolean supports( ChannelLossGainComponent type )
	{
		switch ( type )
		{
			case PERCOLATION:
				return getBasinChannel() != null;
			default:
				return true;
		}
	}

	/** The route's own results: none beyond the reach's outflow. */
	public List< Attribute2 > getOutputAttributes()
	{
		return new ArrayList<>();
	}

	public List< HmsTimeSeries > getTimeSeries()
	{
		return new ArrayList<>();
	}

	/** The tags of the series the route adds to the reach's results: none beyond the reach's own. */
	public List< SeriesTag > getSeriesDescriptors()
	{
		return new ArrayList<>();
	}

	public void setDataListener( DataListener listener )
	{
		dataListener = listener;
	}

	public DataListener getDataListener()
	{
		return dataListener;
	}

	/** A paired data table was renamed; returns how many of the route's uses followed (none here). */
	public int count( String prevDataSourceName, String dataSourceName, PairedDataType type )
	{
		return 0;
	}

	/** A paired data table was removed; returns how many of the route's uses were cleared. */
	public int count( String dataSourceName, PairedDataType type )
	{
		return 0;
	}

	/** Locks (or frees) one of the route's parameters against a trial's changes. */
	public void setAttribute( Attribute2 attribute, boolean lock )
	{
		if ( lock )
		{
			locked.add( attribute.getName() );
		}
		else
		{
			locked.remove( attribute.getName() );
		}
	}

	public boolean isLocked( Attribute2 attribute )
	{
		return locked.contains( attribute.getName() );
	}

	/** The route when the parameter is one of its own; null otherwise. */
	public Model getModel( Attribute2 attribute )
	{
		return createChild( attribute );
	}

	@Override
	public Model createChild( Attribute2 attribute )
	{
		return attribute != null && parameters.find( attribute.getName() ) != null ? this : null;
	}

	/** The value of one of the method's parameters (unset for another key). */
	public Value getValue( Attribute2 attribute )
	{
		return parameters.getValue( attribute );
	}

	public ParamRange getQuantity( Parameter2< ? > parameter )
	{
		return parameters.getQuantity( parameter );
	}

	/** Sets one of the method's parameters; returns the range check (0 in range, -1 no such key). */
	public int setValue( Parameter2< ? > parameter, HecDouble value )
	{
		return parameters.setValue( parameter, value );
	}

	/** The flow (0 to the upper bound) at which the increasing function reaches the known value. */
	protected static double solve( double known, DoubleUnaryOperator function, double upper )
	{
		double low = 0.0;
		double high = Math.max( upper, 0.0 );
		for ( int k = 0; k < BISECTIONS && high - low > 1.0E-9 * Math.max( 1.0, high ); k++ )
		{
			double middle = 0.5 * ( low + high );
			if ( function.applyAsDouble( middle ) > known )
			{
				high = middle;
			}
			else
			{
				low = middle;
			}
		}
		return 0.5 * ( low + high );
	}
}
