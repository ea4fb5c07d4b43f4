package hms.model.basin.kwave;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ParamRange;
import hms.Value;
import hms.model.Attribute2;
import hms.model.Parameter2;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Kinematic wave routing through the reach's channel (KWaveChannel: its length, slope, Manning's
 * n, shape and number of subreaches). The channel is split into equal subreaches of length dx; each
 * period, going downstream, the flow at the lower end of a subreach at the end of the period is the
 * one that satisfies continuity over the subreach,
 * (A(Q) - A(Q_old)) / dt + (Q - Q_upstream) / dx = 0,
 * with A(Q) the flow area the channel carries the flow in, Q_old the flow there at the start of the
 * period and Q_upstream the flow at the upper end at the end of the period. The left side grows with
 * Q, so the flow is found by bisection.
 */
public class KinematicWaveRoute extends RouteMethod implements SortElementsListener
{
	private final KWaveChannel channel;
	/** The observers of the channel (editor panels). */
	private final List< RouteAdapter > adapters = new ArrayList<>();
	/** The flow at the lower end of each subreach at the end of the last period. */
	private double[] subreachFlow = new double[ 0 ];
	/** How a run starts: outflow equal to the inflow, or the specified initial discharge. */
	private OutflowType initialMethod = OutflowType.COMBINED_INFLOW;
	private final InitialCondition initialCondition = new InitialCondition();
	private IndexMethod indexMethod = IndexMethod.INDEX_FLOW;
	private final ParamRange indexFlow = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.FLOW, "M3/S", "CFS" );
	private final ParamRange indexCelerity = new ParamRange( 0.0, Double.MAX_VALUE, 3, Dimension2.LENGTH_MEDIUM,
		"M/S", "FT/S" );
	private final ParamRange invert = new ParamRange( -Double.MAX_VALUE, Double.MAX_VALUE, 2,
		Dimension2.LENGTH_MEDIUM, "M", "FT" );

	/** The initial condition of the reach: the discharge a run starts with when it is specified. */
	public class InitialCondition
	{
		private final ParamRange discharge = new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.FLOW, "M3/S",
			"CFS" );

		public ParamRange getDischarge()
		{
			discharge.setUnitSystem( getUnitSystem() );
			return discharge;
		}

		public String getDischargeUnits()
		{
			return getDischarge().getUnits();
		}
	}

	public KinematicWaveRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		channel = new KWaveChannel( this, (BasinChannel) null );
	}

	public KinematicWaveRoute( KinematicWaveRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
		channel = new KWaveChannel( this, source.channel );
		copyOwnValues( source );
	}

	/** Takes the initial method, initial discharge, invert and index settings of another route. */
	private void copyOwnValues( KinematicWaveRoute other )
	{
		initialMethod = other.initialMethod;
		indexMethod = other.indexMethod;
		copyValue( initialCondition.getDischarge(), other.initialCondition.getDischarge() );
		copyValue( getInvert(), other.getInvert() );
		copyValue( getIndexFlow(), other.getIndexFlow() );
		copyValue( getIndexCelerity(), other.getIndexCelerity() );
	}

	private static void copyValue( ParamRange target, ParamRange source )
	{
		target.parse( source.hasValue() ? String.valueOf( source.doubleValue() ) : "" );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.KINEMATIC_WAVE_ROUTE;
	}

	/** The unit system of the reach's basin (SI when the route has no reach). */
	@Override
	public int getUnitSystem()
	{
		return reach == null || reach.getNetwork() == null ? 2 : reach.getNetwork().getUnitSystem();
	}

	public KWaveChannel getChannel()
	{
		return channel;
	}

	@Override
	public BasinChannel getBasinChannel()
	{
		return channel;
	}

	void addAdapter( RouteAdapter adapter )
	{
		if ( !adapters.contains( adapter ) )
		{
			adapters.add( adapter );
		}
	}

	void removeAdapter( RouteAdapter adapter )
	{
		adapters.remove( adapter );
	}

	/**
	 * A parameter of the channel changed: the reach's results are no longer current, and the
	 * channel's observers are told the parameter's new value.
	 */
	public void applyParameter( Parameter2< ? > parameter )
	{
		if ( reach != null )
		{
			reach.componentChanged();
		}
		ParamRange value = channel.getParameterValue( parameter );
		Object key = parameter.getKey();
		for ( RouteAdapter adapter : new ArrayList<>( adapters ) )
		{
			if ( adapter instanceof KWaveChannelAdapter observer && key instanceof KWaveParameter kind )
			{
				switch ( kind )
				{
					case LENGTH:
						observer.onLengthSet( value );
						break;
					case WIDTH:
						observer.onWidthSet( value );
						break;
					case SIDE_SLOPE:
						observer.onSideSlopeSet( value );
						break;
					case NUMBER_STEPS:
						observer.onNumberStepsSet( value );
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The channel's shape changed from the old one: the reach's results are no longer current, and
	 * the channel's observers are told the new shape.
	 */
	public void applyShape( CrossSectionShape oldShape )
	{
		if ( oldShape.equals( channel.getShape() ) )
		{
			return;
		}
		if ( reach != null )
		{
			reach.componentChanged();
		}
		for ( RouteAdapter adapter : new ArrayList<>( adapters ) )
		{
			if ( adapter instanceof KWaveChannelAdapter observer )
			{
				observer.onShapeSet( channel.getShape() );
			}
		}
	}

	// -- The channel's parameters, as the reach editor reads and sets them -- //

	public ParamRange getLength()
	{
		return channel.getLength();
	}

	public ParamRange getSlope()
	{
		return channel.getEnergySlope();
	}

	public ParamRange getManningN()
	{
		return channel.getManningsN();
	}

	public ParamRange getWidth()
	{
		return channel.getWidth();
	}

	public ParamRange getSideSlope()
	{
		return channel.getSideSlope();
	}

	public ParamRange getSubreaches()
	{
		return channel.getNumberSteps();
	}

	public CrossSectionShape getShape()
	{
		return channel.getShape();
	}

	public void setShape( String shape )
	{
		channel.setShape( shape );
	}

	public int setWidth( String value )
	{
		return channel.setWidth( value );
	}

	/** Sets a parameter of the channel from typed text: -1 when it is no number, else the range check. */
	private int setChannelValue( KWaveParameter kind, String text )
	{
		ParamRange value = new ParamRange();
		if ( value.parse( text == null ? "" : text.trim() ) == -1 || !value.hasValue() )
		{
			return -1;
		}
		Parameter2< ? > parameter = KWaveChannel.findParameter( kind.toString() );
		int status = channel.setParameterValue( parameter, value.getHecDouble() );
		applyParameter( parameter );
		return status;
	}

	/** Parses typed text into one of the route's own values: -1 when it is no number. */
	private int setOwnValue( ParamRange range, String text )
	{
		int status = range.parse( text == null ? "" : text.trim() );
		if ( status != -1 && reach != null )
		{
			reach.componentChanged();
		}
		return status;
	}

	public int setLength( String text )
	{
		return setChannelValue( KWaveParameter.LENGTH, text );
	}

	public int setSlope( String text )
	{
		return setChannelValue( KWaveParameter.ENERGY_SLOPE, text );
	}

	public int setManningN( String text )
	{
		return setChannelValue( KWaveParameter.MANNINGS_N, text );
	}

	public int setSubreaches( String text )
	{
		return channel.setNumberSteps( text );
	}

	public int setSideSlope( String text )
	{
		return channel.setSideSlope( text );
	}

	public OutflowType getInitialMethod()
	{
		return initialMethod;
	}

	public void setInitialMethod( OutflowType method )
	{
		initialMethod = method == null ? OutflowType.COMBINED_INFLOW : method;
	}

	public InitialCondition getInitialCondition()
	{
		return initialCondition;
	}

	public int setInitialDischarge( String text )
	{
		return setOwnValue( initialCondition.getDischarge(), text );
	}

	public IndexMethod getIndexMethod()
	{
		return indexMethod;
	}

	public void setIndexMethod( IndexMethod method )
	{
		indexMethod = method == null ? IndexMethod.INDEX_FLOW : method;
	}

	public ParamRange getIndexFlow()
	{
		indexFlow.setUnitSystem( getUnitSystem() );
		return indexFlow;
	}

	public int setIndexFlow( String text )
	{
		return setOwnValue( getIndexFlow(), text );
	}

	public ParamRange getIndexCelerity()
	{
		indexCelerity.setUnitSystem( getUnitSystem() );
		return indexCelerity;
	}

	public int setIndexCelerity( String text )
	{
		return setOwnValue( getIndexCelerity(), text );
	}

	/** The elevation of the channel's invert, from which stages are reported. */
	public ParamRange getInvert()
	{
		invert.setUnitSystem( getUnitSystem() );
		return invert;
	}

	public int setInvert( String text )
	{
		return setOwnValue( getInvert(), text );
	}

	/** A cold start begins with the specified initial discharge when the initial method asks for it. */
	@Override
	protected double initialOutflow( double inflowAtStart )
	{
		ParamRange discharge = initialCondition.getDischarge();
		return initialMethod == OutflowType.SPECIFIED_OUTFLOW && discharge.hasValue() ? discharge.doubleValue()
			: inflowAtStart;
	}

	// -- Records ---------------------------------------------------------------- //

	@Override
	public void readProperties( List< PropertyEntry > records )
	{
		channel.readParameters( records );
		for ( PropertyEntry record : records )
		{
			// the initial discharge the reach starts from (Compute > Initial Reaches)
			if ( !record.processed  &&  "InitialDischarge".equalsIgnoreCase( record.key )  &&  setInitialDischarge( record.value ) != -1 )
			{
				setInitialMethod( OutflowType.SPECIFIED_OUTFLOW );
				record.processed = true;
			}
			if ( !record.processed  &&  "InvertElevation".equalsIgnoreCase( record.key ) )
			{
				record.processed = setInvert( record.value ) != -1;
			}
			if ( !record.processed  &&  "IndexMethod".equalsIgnoreCase( record.key ) )
			{
				setIndexMethod( "Celerity".equalsIgnoreCase( record.value ) ? IndexMethod.INDEX_CELERITY : IndexMethod.INDEX_FLOW );
				record.processed = true;
			}
			if ( !record.processed  &&  "IndexFlow".equalsIgnoreCase( record.key ) )
			{
				record.processed = setIndexFlow( record.value ) != -1;
			}
			if ( !record.processed  &&  "IndexCelerity".equalsIgnoreCase( record.key ) )
			{
				record.processed = setIndexCelerity( record.value ) != -1;
			}
			if ( record.processed )
			{
				record.handled = true;
			}
		}
	}

	@Override
	public int writeTo( PrintWriter writer )
	{
		writer.println( "     Route: " + getMethod().getName() );
		channel.printSummary( writer );
		if ( initialMethod == OutflowType.SPECIFIED_OUTFLOW  &&  initialCondition.getDischarge().hasValue() )
		{
			writer.println( "     Initial Discharge: " + initialCondition.getDischarge().value() );
		}
		if ( getInvert().hasValue() )
		{
			writer.println( "     Invert Elevation: " + getInvert().value() );
		}
		writer.println( "     Index Method: " + indexMethod );
		if ( getIndexFlow().hasValue() )
		{
			writer.println( "     Index Flow: " + getIndexFlow().value() );
		}
		if ( getIndexCelerity().hasValue() )
		{
			writer.println( "     Index Celerity: " + getIndexCelerity().value() );
		}
		return 0;
	}

	@Override
	public int countErrors()
	{
		channel.refreshDimensions();
		return channel.validate();
	}

	/** The channel's parameters (its own codes for n, width, side slope, shape and steps). */
	@Override
	public int validate()
	{
		return countErrors();
	}

	@Override
	public void setFrom( RouteMethod source )
	{
		super.setFrom( source );
		if ( source instanceof KinematicWaveRoute other )
		{
			for ( Parameter2< ? > parameter : other.channel.getAllParameters() )
			{
				ParamRange value = other.channel.getParameterValue( parameter );
				channel.setParameterValue( parameter, value.getHecDouble() );
			}
			copyOwnValues( other );
		}
	}

	@Override
	public List< Attribute2 > getInputAttributes()
	{
		return channel.getParameters();
	}

	@Override
	public List< Parameter2< ? > > getInputParameters()
	{
		return channel.getAllParameters();
	}

	@Override
	public Value getValue( Attribute2 attribute )
	{
		Value value = new Value( attribute.getPrecision() );
		value.setValue( channel.getParameterValue( attribute ) );
		return value;
	}

	@Override
	public ParamRange getQuantity( Parameter2< ? > parameter )
	{
		return channel.getParameterValue( parameter );
	}

	@Override
	public int setValue( Parameter2< ? > parameter, HecDouble value )
	{
		return channel.setParameterValue( parameter, value );
	}

	// -- Routing ---------------------------------------------------------------- //

	protected int subreachCount()
	{
		ParamRange steps = channel.getNumberSteps();
		return steps.isDefined() ? Math.max( 1, steps.intValue() ) : 1;
	}

	/** The channel is made ready and every subreach starts carrying the initial outflow. */
	@Override
	protected void startRouting( double initialOutflow )
	{
		channel.refreshDimensions();
		channel.setUpdateNeeded( true );
		subreachFlow = new double[ subreachCount() ];
		Arrays.fill( subreachFlow, Math.max( initialOutflow, 0.0 ) );
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		ParamRange length = channel.getLength();
		if ( !length.isDefined() || length.doubleValue() <= 0.0 )
		{
			return inflowEnd;
		}
		int n = subreachCount();
		if ( subreachFlow.length != n )
		{
			startRouting( outflowStart );
		}
		double seconds = minutes * 60.0;
		double dx = length.doubleValue() / n;
		double upstreamStart = Math.max( inflowStart, 0.0 );
		double upstreamEnd = Math.max( inflowEnd, 0.0 );
		for ( int i = 0; i < n; i++ )
		{
			double downstreamStart = subreachFlow[ i ];
			double downstreamEnd = routeSubreach( upstreamStart, upstreamEnd, downstreamStart, seconds, dx );
			subreachFlow[ i ] = downstreamEnd;
			upstreamStart = downstreamStart;
			upstreamEnd = downstreamEnd;
		}
		return upstreamEnd;
	}

	/**
	 * The flow at the lower end of a subreach dx long at the end of a period of that many seconds,
	 * from the flows at its upper end at the start and end of the period and at its lower end at
	 * the start: the kinematic wave continuity (A(Q) - A(Q_old)) / dt + (Q - Q_upstream) / dx = 0.
	 */
	protected double routeSubreach( double upstreamStart, double upstreamEnd, double downstreamStart,
		double seconds, double dx )
	{
		double ratio = seconds / dx;
		double known = channel.areaForFlow( downstreamStart ) + ratio * upstreamEnd;
		return solve( known, flow -> channel.areaForFlow( flow ) + ratio * flow, known / ratio );
	}
}
