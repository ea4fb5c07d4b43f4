package hms.model.basin.surface;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the limits a surface method puts on its infiltration rate (a percent time series of an
 * initial rate, the Pak and Lee burn method): the surface method that holds it, the listeners on
 * its settings and the lock its setters hold. Before each day of a run the limit loads what it
 * needs (loadRateTable) and rateAt then gives the limit at a time; fireChanged tells the listeners
 * that a setting changed.
 */
public abstract class InfiltrationLimit
{
	/** Held by the setters while they change the limit. */
	protected final ReentrantLock lock = new ReentrantLock();

	private final LimiterOwner owner;
	private final List<LimiterListener> listeners = new ArrayList<>();
	private boolean changed;

	protected InfiltrationLimit( LimiterOwner owner )
	{
		this.owner = owner;
	}

	public LimiterOwner getOwner()
	{
		return owner;
	}

	public abstract BoundaryType getType();

	/** The limit on the rate at the time, given the precipitation and flow. */
	public abstract double rateAt( LocalDateTime date, double precip, double flow );

	/** Loads what the limit needs for the day of the step. */
	abstract void loadRateTable( TimeStep step );

	/** Takes the current settings for the run; the base keeps none of its own. */
	public void updateScale()
	{
		changed = false;
	}

	/** True when a setting changed since the last updateScale. */
	public boolean isChanged()
	{
		return changed;
	}

	protected abstract void readProperties( List<PropertyEntry> entries );

	protected abstract void printSummary( PrintWriter writer );

	/** The number of decimals the limit's values are shown with. */
	protected abstract void setPrecision( int decimals );

	/** The number of errors in the settings, each added to the log. */
	protected abstract int validate( MessageLog log );

	/** Drops the listeners. */
	public void close()
	{
		synchronized ( listeners )
		{
			listeners.clear();
		}
	}

	void addListener( LimiterListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( LimiterListener listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** A copy of the listeners, to notify outside the lock. */
	protected List<LimiterListener> getListeners()
	{
		synchronized ( listeners )
		{
			return new ArrayList<>( listeners );
		}
	}

	/** A setting or the data the limit reads changed. */
	void fireChanged()
	{
		changed = true;
	}
}
