package hms.model.basin.kwave;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lag routing: the outflow is the inflow delayed by the lag time, unchanged in shape. A lag that is
 * not a whole number of periods is interpolated linearly between the inflows either side of the
 * lagged time; before the window start the inflow is taken as the one at the start (the initial
 * outflow).
 */
public class LagRoute extends RouteMethod
{
	private final Attribute2 lag;
	/** The inflows seen since the start of the routing, the one at the start first. */
	private final List< Double > inflows = new ArrayList<>();

	public LagRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		lag = addParameter( "Lag", 0.0, 30000.0, 0, "MIN" );
	}

	public LagRoute( LagRoute source, ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.LAG;
	}

	public Attribute2 getLag()
	{
		return lag;
	}

	@Override
	public int validate()
	{
		return reportUnset( lag );
	}

	@Override
	protected void startRouting( double initialOutflow )
	{
		inflows.clear();
		inflows.add( initialOutflow );
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		if ( inflows.isEmpty() )
		{
			inflows.add( inflowStart );
		}
		inflows.add( inflowEnd );
		return laggedInflow( 0, minutes );
	}

	/** The inflow lagged to the end of the period that many periods before the last one routed. */
	protected double laggedInflow( int periodsBack, int minutes )
	{
		double lagMinutes = valueOf( lag );
		if ( lagMinutes == MISSING )
		{
			lagMinutes = 0.0;
		}
		// The lagged time, in periods from the start of the routing.
		double position = ( inflows.size() - 1 - periodsBack ) - lagMinutes / minutes;
		if ( position <= 0.0 )
		{
			return inflows.get( 0 );
		}
		int before = (int) Math.floor( position );
		double fraction = position - before;
		if ( fraction == 0.0 )
		{
			return inflows.get( before );
		}
		return inflows.get( before ) + fraction * ( inflows.get( before + 1 ) - inflows.get( before ) );
	}
}
