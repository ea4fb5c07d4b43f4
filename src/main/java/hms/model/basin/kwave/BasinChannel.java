package hms.model.basin.kwave;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.Parameter2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The channel a reach's route moves water through: its length, energy slope and Manning's n, and
 * the hydraulics of its cross section (area, top width, wetted perimeter and celerity at a depth,
 * the depth that carries a flow) that each kind of channel gives for its own shape. The route that
 * made the channel (the listener it was made for) reports the channel's problems and receives the
 * parameter changes. The parameters are guarded by the lock.
 */
public abstract class BasinChannel
{
	/** The iterations a depth search takes at most. */
	protected static final int maxIterations = 50;

	private static final Attribute2 lengthDefault = new Attribute2( KWaveParameter.LENGTH,
		new ParamRange( 10., 200000., 4, Dimension2.LENGTH_MEDIUM, "M", "FT" ) );
	private static final Attribute2 energySlopeDefault = new Attribute2( KWaveParameter.ENERGY_SLOPE,
		new ParamRange( 1.E-05, .8, 4, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT" ) );
	private static final Attribute2 manningsNDefault = new Attribute2( KWaveParameter.MANNINGS_N,
		new ParamRange( 1.E-04, 1., 4, Dimension2.NON_DIMENSIONAL, "", "" ) );

	protected final ReentrantLock lock = new ReentrantLock();
	protected Attribute2 lengthParam;
	protected Attribute2 energySlopeParam;
	protected Attribute2 manningsNParam;

	private final SortElementsListener listener;
	private int unitSystem;

	/**
	 * A channel for the listener (its route); the length, energy slope and Manning's n are copies of
	 * the given channel's, or unset when there is none.
	 */
	protected BasinChannel( SortElementsListener listener, BasinChannel channel )
	{
		this.listener = listener;
		unitSystem = listener == null ? 2 : listener.getUnitSystem();
		if ( channel != null )
		{
			lengthParam = new Attribute2( channel.lengthParam );
			energySlopeParam = new Attribute2( channel.energySlopeParam );
			manningsNParam = new Attribute2( channel.manningsNParam );
		}
		else
		{
			lengthParam = new Attribute2( lengthDefault, unitSystem );
			energySlopeParam = new Attribute2( energySlopeDefault, unitSystem );
			manningsNParam = new Attribute2( manningsNDefault, unitSystem );
		}
	}

	// -- The cross section ----------------------------------------------------- //

	public abstract double flowArea( double depth );

	public abstract double celerity( double depth );

	public abstract RoutingType getRoutingType();

	public abstract double depthForFlow( double flow );

	public abstract double topWidth( double depth );

	public abstract double areaDerivative( double depth );

	public abstract double wettedPerimeter( double depth );

	/** The flow area that carries the flow. */
	public double areaForFlow( double flow )
	{
		return flowArea( depthForFlow( flow ) );
	}

	// -- The route -------------------------------------------------------------- //

	/** The route the channel was made for; null for a channel made without one. */
	public RouteMethod getRoute()
	{
		return listener instanceof RouteMethod route ? route : null;
	}

	public SortElementsListener getListener()
	{
		return listener;
	}

	/** Hands a changed parameter to the route. */
	protected abstract void applyParameter( Parameter2< ? > parameter );

	/**
	 * Sets the parameter from the text and hands it to the route; returns the range check (0 in
	 * range).
	 */
	protected int applyParameter( Attribute2 parameter, String value )
	{
		int status = parameter.getValue().setValue( value );
		applyParameter( parameter );
		return status;
	}

	/** Sets the parameter and hands it to the route; returns the range check (0 in range). */
	protected int applyParameter( Attribute2 parameter, HecDouble value )
	{
		int status = parameter.getValue().setValue( value );
		applyParameter( parameter );
		return status;
	}

	public abstract int setParameterValue( Parameter2< ? > parameter, HecDouble value );

	public abstract ParamRange getParameterValue( Parameter2< ? > parameter );

	/** Reads the channel's parameters from the records of the reach's block. */
	public abstract void readParameters( List< PropertyEntry > parameters );

	// -- Parameters -------------------------------------------------------------- //

	public int getUnitSystem()
	{
		return unitSystem;
	}

	/** Moves the parameters to the unit system (1 English, 2 SI). */
	public synchronized void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
		lengthParam.setUnitSystem( unitSystem );
		energySlopeParam.setUnitSystem( unitSystem );
		manningsNParam.setUnitSystem( unitSystem );
	}

	/** Sets, on the channel's own parameters, the route method whose units they are shown in. */
	protected void setUnits( hms.model.basin.RouteMethod units )
	{
		lengthParam.setComponent( units );
		energySlopeParam.setComponent( units );
		manningsNParam.setComponent( units );
	}

	/**
	 * The number of the length and energy slope that are unset or out of range; an unset one is
	 * reported through the route (ERROR 41426: reach, parameter).
	 */
	public int validate()
	{
		int count = 0;
		for ( Attribute2 parameter : new Attribute2[] { lengthParam, energySlopeParam } )
		{
			ParamRange value = parameter.getQuantity();
			if ( !value.isValid() || value.getErrorCode() != 0 )
			{
				if ( !value.isValid() && getRoute() != null )
					getRoute().reportError( 41426, new Object[] { getRoute().getName(), parameter.getName() },
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
				count++;
			}
		}
		return count;
	}

	/** Values derived from the parameters are made again (the subclasses keep theirs). */
	public void refreshDimensions()
	{
	}

	/** Writes the length, energy slope and Manning's n that are set. */
	public synchronized void printSummary( PrintWriter pw )
	{
		lengthParam.printSummary( pw );
		energySlopeParam.printSummary( pw );
		manningsNParam.printSummary( pw );
	}

	public ParamRange getLengthValue()
	{
		return lengthParam.getQuantity();
	}

	public ParamRange getEnergySlopeValue()
	{
		return energySlopeParam.getQuantity();
	}

	public ParamRange getManningsNValue()
	{
		return manningsNParam.getQuantity();
	}

	public ParamRange getManningsNQuantity()
	{
		return manningsNParam.getQuantity();
	}

	public void setLength( HecDouble value )
	{
		lock.lock();
		try
		{
			applyParameter( lengthParam, value );
		}
		finally
		{
			lock.unlock();
		}
	}

	public void setEnergySlope( HecDouble value )
	{
		lock.lock();
		try
		{
			applyParameter( energySlopeParam, value );
		}
		finally
		{
			lock.unlock();
		}
	}

	public void setManningsN( HecDouble value )
	{
		lock.lock();
		try
		{
			applyParameter( manningsNParam, value );
		}
		finally
		{
			lock.unlock();
		}
	}

	/** The length, energy slope and Manning's n. */
	public List< Attribute2 > getParameters()
	{
		List< Attribute2 > list = new ArrayList<>();
		list.add( lengthParam );
		list.add( energySlopeParam );
		list.add( manningsNParam );
		return list;
	}

	public List< Parameter2< ? > > getAllParameters()
	{
		return new ArrayList<>( getParameters() );
	}

	public List< Attribute2 > getOwnParameters()
	{
		return getParameters();
	}
}
