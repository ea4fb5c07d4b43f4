package hms.model.basin.kwave;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/**
 * Lag and K routing: the inflow is first delayed by the lag (as LagRoute does), then attenuated
 * through a linear reservoir with storage S = K O. Over a period of length dt continuity gives
 * O2 = ((I1 + I2) dt / 2 + O1 (K - dt / 2)) / (K + dt / 2), I1 and I2 being the lagged inflows.
 */
public class LagAndKRoute extends LagRoute
{
	private final Attribute2 attenuation;
	/** The lagged inflow at the end of the last period. */
	private double laggedInflow;

	public LagAndKRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		attenuation = addParameter( "K", 0.0, 150.0, 3, "HR" );
	}

	public LagAndKRoute( LagAndKRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.LAG_AND_K;
	}

	public Attribute2 getK()
	{
		return attenuation;
	}

	@Override
	public int validate()
	{
		return super.validate() + reportUnset( attenuation );
	}

	@Override
	protected void startRouting( double initialOutflow )
	{
		super.startRouting( initialOutflow );
		laggedInflow = initialOutflow;
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		double laggedStart = laggedInflow;
		laggedInflow = super.routePeriod( inflowStart, inflowEnd, outflowStart, minutes );
		double k = valueOf( attenuation );
		if ( k == MISSING || k <= 0.0 )
		{
			return laggedInflow;
		}
		double dt = minutes / 60.0;
		return ( ( laggedStart + laggedInflow ) * dt / 2.0 + outflowStart * ( k - dt / 2.0 ) ) / ( k + dt / 2.0 );
	}
}
