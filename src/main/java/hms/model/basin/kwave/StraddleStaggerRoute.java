package hms.model.basin.kwave;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/**
 * Straddle-stagger routing: the outflow is the mean of the inflows over a window (the straddle)
 * that ends the lag before the end of the period; with no straddle it is the inflow lagged, as
 * LagRoute gives it. Inflows before the window start are the inflow at the start.
 */
public class StraddleStaggerRoute extends LagRoute
{
	private final Attribute2 straddle;

	public StraddleStaggerRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		straddle = addParameter( "Straddle", 0.0, 30000.0, 0, "MIN" );
	}

	public StraddleStaggerRoute( StraddleStaggerRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.STRADDLE_STAGGER;
	}

	public Attribute2 getStraddle()
	{
		return straddle;
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		double lagged = super.routePeriod( inflowStart, inflowEnd, outflowStart, minutes );
		double window = valueOf( straddle );
		int periods = window == MISSING ? 0 : (int) Math.round( window / minutes );
		if ( periods < 1 )
		{
			return lagged;
		}
		// The lagged inflows of the periods before, back over the straddle.
		double sum = lagged;
		for ( int back = 1; back < periods; back++ )
		{
			sum += laggedInflow( back, minutes );
		}
		return sum / periods;
	}
}
