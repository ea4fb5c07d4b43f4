/*
 * Passes water through the reach unchanged in time, keeping no state between periods, while
 * RouteMethod still applies any channel loss.
 */
package hms.model.basin.kwave;

import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/** No routing: the outflow of each period is the inflow at its end. */
public class NoRoute extends RouteMethod
{
	public NoRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
	}

	public NoRoute( NoRoute source, ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.ROUTE_NONE;
	}

	/**
	 * Nothing to build: no period depends on the one before.
	 */
	@Override
	protected void startRouting( double initialOutflow )
	{
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		// The inflow at the start, the outflow at the start and the period length are unused.
		return inflowEnd;
	}
}
