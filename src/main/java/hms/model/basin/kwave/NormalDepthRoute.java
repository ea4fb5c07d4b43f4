package hms.model.basin.kwave;

import hms.model.basin.ReachElement;
import hms.model.data.TimeSeriesRecord;

/**
 * Normal depth routing: storage routing (Modified Puls) of each subreach of the reach's channel,
 * the storage at a flow being the flow area at normal depth times the subreach's length. Each
 * period the outflow O2 of a subreach satisfies 2 S(O2) / dt + O2 = I1 + I2 + 2 S(O1) / dt - O1.
 */
public class NormalDepthRoute extends KinematicWaveRoute
{
	public NormalDepthRoute( ReachElement reach, TimeSeriesRecord inflow, TimeSeriesRecord outflow )
	{
		super( reach, inflow, outflow );
	}

	public NormalDepthRoute( NormalDepthRoute source, ReachElement reach, TimeSeriesRecord inflow,
		TimeSeriesRecord outflow )
	{
		super( source, reach, inflow, outflow );
	}

	@Override
	public hms.model.basin.RouteMethod getMethod()
	{
		return hms.model.basin.RouteMethod.NORMAL_DEPTH;
	}

	@Override
	protected double routeSubreach( double upstreamStart, double upstreamEnd, double downstreamStart,
		double seconds, double dx )
	{
		KWaveChannel channel = getChannel();
		double factor = 2.0 * dx / seconds;
		double known = upstreamStart + upstreamEnd + factor * channel.areaForFlow( downstreamStart ) - downstreamStart;
		return solve( known, flow -> factor * channel.areaForFlow( flow ) + flow, known );
	}
}
