package hms.model.basin.kwave;

import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/**
 * Muskingum-Cunge routing through the reach's channel (the same prismatic channel a kinematic wave
 * route uses). Each period and subreach the Muskingum coefficients are made from the channel at a
 * reference flow, the mean of the flows at the subreach's ends known for the period: the travel
 * time K = dx / c with c the celerity, and the weighting X = (1 - Q / (B S c dx)) / 2 with B the top
 * width and S the slope, kept within 0 and 0.5. The outflow is then
 * O2 = C0 I2 + C1 I1 + C2 O1 as in Muskingum routing. With no flow the subreach passes its inflow.
 */
public class MuskingumCungeRoute extends KinematicWaveRoute
{
	public MuskingumCungeRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
	}

	public MuskingumCungeRoute( MuskingumCungeRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.MUSKINGUM_CUNGE;
	}

	@Override
	protected double routeSubreach( double upstreamStart, double upstreamEnd, double downstreamStart,
		double seconds, double dx )
	{
		KWaveChannel channel = getChannel();
		double reference = ( upstreamStart + upstreamEnd + downstreamStart ) / 3.0;
		double depth = channel.depthForFlow( reference );
		double celerity = channel.celerity( depth );
		double width = channel.topWidth( depth );
		double slope = channel.getEnergySlope().doubleValue();
		if ( reference <= 0.0 || celerity <= 0.0 || width <= 0.0 || slope <= 0.0 )
		{
			return upstreamEnd;
		}
		double k = dx / celerity;
		double x = Math.min( 0.5, Math.max( 0.0, 0.5 * ( 1.0 - reference / ( width * slope * celerity * dx ) ) ) );
		double d = 2.0 * k * ( 1.0 - x ) + seconds;
		double c0 = ( seconds - 2.0 * k * x ) / d;
		double c1 = ( seconds + 2.0 * k * x ) / d;
		double c2 = ( 2.0 * k * ( 1.0 - x ) - seconds ) / d;
		return Math.max( 0.0, c0 * upstreamEnd + c1 * upstreamStart + c2 * downstreamStart );
	}
}
