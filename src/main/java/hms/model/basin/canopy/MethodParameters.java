package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinConnection;
import hms.model.basin.BasinLink;
import hms.model.basin.interception.GriddingMode;
import hms.model.data.DataSet;
import hms.model.data.GridType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the canopy methods of one subbasin (gridded simple canopy ...): the subbasin it belongs
 * to, the listeners on its settings, the lock its setters hold, and the modified mark. A
 * parameter set through setParameterValue that changes is reported to onParameterChanged after
 * the lock is released. The interception and deficit methods of the canopy report their messages
 * through it.
 */
public abstract class MethodParameters implements ParameterOwner
{
	/** Held by the setters while they change the method's settings. */
	protected final ReentrantLock lock = new ReentrantLock();

	private final BasinLink basin;
	private final List<Object> listeners = new ArrayList<>();
	private boolean active;
	private boolean modified;

	protected MethodParameters( BasinLink basin )
	{
		this.basin = basin;
	}

	/** A copy of the other method's settings for the subbasin (the subclasses copy their own). */
	protected MethodParameters( MethodParameters other, BasinLink basin )
	{
		this( basin );
		this.active = other.active;
	}

	/** The subbasin the canopy belongs to. */
	public BasinLink getBasin()
	{
		return basin;
	}

	public abstract GriddingMode getType();

	/** True when the method reads its settings from grids. */
	public boolean isSpatial()
	{
		return false;
	}

	/** Drops the listeners. */
	public void dispose()
	{
		synchronized ( listeners )
		{
			listeners.clear();
		}
	}

	public void addListener( Object listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	public void removeListener( Object listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** A copy of the listeners, to notify outside the lock. */
	protected List<?> getListeners()
	{
		synchronized ( listeners )
		{
			return new ArrayList<>( listeners );
		}
	}

	/** Reports a message about the canopy. */
	public void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	/** Marks the method, and the basin it belongs to, modified. */
	public void markModified()
	{
		modified = true;
		Basin network = basin == null ? null : basin.getBasin();
		if ( network != null )
		{
			network.setModified( true );
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	/** A parameter changed: the method is modified. */
	protected void fireParameterChanged( Parameter2<?> parameter )
	{
		markModified();
	}

	protected abstract void onParameterChanged( Parameter2<?> parameter );

	/** Sets the parameter from its text; 0, or -3 when the text is no number. */
	protected int setParameterValue( DoubleParameter parameter, String text )
	{
		HecDouble value;
		try
		{
			value = DoubleParameter.parse( text );
		}
		catch ( NumberFormatException e )
		{
			return -3;
		}
		return setParameterValue( parameter, value );
	}

	/** Sets the parameter's value; a change is reported to onParameterChanged. 0 always. */
	protected int setParameterValue( DoubleParameter parameter, HecDouble value )
	{
		boolean changed;
		lock.lock();
		try
		{
			changed = parameter.setValue( value );
		}
		finally
		{
			lock.unlock();
		}
		if ( changed )
		{
			onParameterChanged( parameter );
		}
		return 0;
	}

	/** The number of errors in the settings; the base holds none of its own to check. */
	public int validate()
	{
		return 0;
	}

	/** A grid was renamed; the number of references updated (the base refers to no grid). */
	public int replaceGridReference( String oldName, String newName, GridType type )
	{
		return 0;
	}

	/** A grid was removed; the number of references cleared (the base refers to no grid). */
	public int clearGridReference( String name, GridType type )
	{
		return 0;
	}

	/** Takes the other method's settings; the subclasses copy their own. */
	public synchronized void copyFrom( MethodParameters other )
	{
		this.active = other.active;
	}

	/** Clears the results of a run; the base keeps none. */
	public void reset()
	{
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive( boolean active )
	{
		this.active = active;
	}

	/** Adds the data the method reads to the data set; the base reads none. */
	public void registerDataRequests( DataSet dataSet )
	{
	}

	/** Writes the method's lines of the basin file. */
	public synchronized void writeDetails( PrintWriter writer )
	{
		writer.println( "     Canopy: " + getType() );
	}

	/** Reads the method's entries of the basin file; the base has none. */
	public void readProperties( List<PropertyEntry> properties )
	{
	}

	public abstract void setStorageValue( int value );

	public abstract int reportUnsupported3( double rainfallIntensity, double potentialEvap, double timeFactor );

	public abstract int reportUnsupported2( double inflow, double currentLoss );

	public abstract double getDerivativeUnsupported( double inflow, double loss );

	public abstract double getSecondDerivativeUnsupported( double inflow, double loss );

	public abstract int loadParameters( String segmentName, List<PropertyEntry> params );

	public abstract void setBasinLink( BasinConnection link );

	public abstract void clearBasinLink( BasinConnection connection );

	public abstract int setDoubleParameter( Parameter2<?> parameter, HecDouble value );

	public abstract ParamRange getParameterValue( Parameter2<?> parameter );

	public abstract ParameterOwner getOwnerFor( DoubleParameter parameter );

	public abstract List<DoubleParameter> getParameters();

	public abstract List<DoubleParameter> getStateParameters();

	public abstract List<Parameter2<?>> getParameterList();

	public abstract List<DoubleParameter> getOutputParameters();

	public abstract List<DoubleParameter> getInputParameters();

	public abstract double getFactor( TimeStep timeStep );
}
