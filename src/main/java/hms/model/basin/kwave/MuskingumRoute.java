package hms.model.basin.kwave;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;
import java.util.Arrays;

/**
 * Muskingum routing: the reach is split into a number of equal subreaches, each storing
 * S = K (x I + (1 - x) O) with the subreach's travel time K (the reach's K over the number of
 * subreaches) and the weighting x. Over a period of length dt each subreach gives
 * O2 = C0 I2 + C1 I1 + C2 O1, with D = 2K(1 - x) + dt, C0 = (dt - 2Kx) / D, C1 = (dt + 2Kx) / D and
 * C2 = (2K(1 - x) - dt) / D; the outflow of one subreach is the inflow of the next.
 */
public class MuskingumRoute extends RouteMethod
{
	private final Attribute2 travelTime;
	private final Attribute2 weighting;
	private final Attribute2 subreaches;
	/** The flow at the downstream end of each subreach at the end of the last period. */
	private double[] subreachOutflow = new double[ 0 ];

	public MuskingumRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
		travelTime = addParameter( "Muskingum K", 0.1, 150.0, 3, "HR" );
		weighting = addParameter( "Muskingum x", 0.0, 0.5, 3, "" );
		subreaches = addParameter( "Muskingum Steps", 1, 100, 0, "" );
	}

	public MuskingumRoute( MuskingumRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		this( reach, inflow, outflow );
		setFrom( source );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.MUSKINGUM;
	}

	public Attribute2 getK()
	{
		return travelTime;
	}

	public Attribute2 getX()
	{
		return weighting;
	}

	public Attribute2 getSubreaches()
	{
		return subreaches;
	}

	/** K and x are required; the number of subreaches is 1 when not given. */
	@Override
	public int validate()
	{
		return reportUnset( travelTime, weighting );
	}

	private int subreachCount()
	{
		double steps = valueOf( subreaches );
		return steps == MISSING ? 1 : Math.max( 1, (int) Math.round( steps ) );
	}

	/** Every subreach starts with the initial outflow passing through it. */
	@Override
	protected void startRouting( double initialOutflow )
	{
		subreachOutflow = new double[ subreachCount() ];
		Arrays.fill( subreachOutflow, initialOutflow );
	}

	@Override
	protected double routePeriod( double inflowStart, double inflowEnd, double outflowStart, int minutes )
	{
		int n = subreachCount();
		if ( subreachOutflow.length != n )
		{
			startRouting( outflowStart );
		}
		double dt = minutes / 60.0;
		double k = valueOf( travelTime ) / n;
		double x = valueOf( weighting );
		double d = 2.0 * k * ( 1.0 - x ) + dt;
		double c0 = ( dt - 2.0 * k * x ) / d;
		double c1 = ( dt + 2.0 * k * x ) / d;
		double c2 = ( 2.0 * k * ( 1.0 - x ) - dt ) / d;
		double upstreamStart = inflowStart;
		double upstreamEnd = inflowEnd;
		for ( int i = 0; i < n; i++ )
		{
			double previous = subreachOutflow[ i ];
			double flow = c0 * upstreamEnd + c1 * upstreamStart + c2 * previous;
			subreachOutflow[ i ] = flow;
			upstreamStart = previous;
			upstreamEnd = flow;
		}
		return upstreamEnd;
	}
}
