package hms.model.basin.crosssection;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter2;
import hms.model.basin.ReachElement;
import hms.model.basin.RouteMethod;

/**
 * The routing method of a reach as its cross section sees it (a reach's getRouteMethod): the
 * reach, its unit system, the message log, and the notices the section sends when its parameters
 * or tables change. Any such change makes the route's derived values out of date (isDirty); a
 * route method that keeps more overrides the notice it cares about.
 */
public abstract class ReachContext
{
	private final ReachElement reach;
	private boolean dirty = true;

	protected ReachContext( ReachElement reach )
	{
		this.reach = reach;
	}

	/** The routing method this is. */
	public abstract RouteMethod getRoutingMethod();

	/** The reach routed. */
	public ReachElement getElement()
	{
		return reach;
	}

	public ReachElement getReach()
	{
		return reach;
	}

	public int getUnitSystem()
	{
		return reach.getUnitSystem();
	}

	/** The unit system the section's parameters are made in. */
	public int getParameterMode()
	{
		return getUnitSystem();
	}

	public void addMessage( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		ErrorProcessor.notifyError( code, args, level, destination );
	}

	public void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		addMessage( code, args, level, destination );
	}

	/** True when the cross section changed since the route last derived its values. */
	public boolean isDirty()
	{
		return dirty;
	}

	/** The route has derived its values from the current cross section. */
	public void setClean()
	{
		dirty = false;
	}

	/** The cross section changed. */
	public void markDirty()
	{
		dirty = true;
	}

	public void invalidate()
	{
		markDirty();
	}

	public void onLengthChanged( Parameter2<?> parameter )
	{
		markDirty();
	}

	public void lengthChanged( Parameter2<?> parameter )
	{
		onLengthChanged( parameter );
	}

	public void onEnergySlopeChanged( Parameter2<?> parameter )
	{
		markDirty();
	}

	public void slopeChanged( Parameter2<?> parameter )
	{
		onEnergySlopeChanged( parameter );
	}

	public void onMainChannelNChanged( Parameter2<?> parameter )
	{
		markDirty();
	}

	public void manningsChanged( Parameter2<?> parameter )
	{
		onMainChannelNChanged( parameter );
	}

	public void onLeftOverbankNChanged( Parameter2<?> parameter )
	{
		markDirty();
	}

	public void onRightOverbankNChanged( Parameter2<?> parameter )
	{
		markDirty();
	}
}
