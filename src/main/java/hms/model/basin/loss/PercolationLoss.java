package hms.model.basin.loss;

import hms.model.Attribute2;
import hms.model.basin.ReachElement;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.RouteMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.routing.MethodParameters;

/**
 * Percolation channel loss: water percolates at a rate (MM/HR, IN/HR in English units) through
 * the wetted bed of the reach's channel, the wetted perimeter at the depth the flow runs at times
 * the channel's length; the reach never loses more than the flow it carries. A route without a
 * channel has no wetted area and loses nothing (RouteMethod.supports tells it).
 */
public class PercolationLoss extends LossMethodType
{
	private final Attribute2 rate;

	public PercolationLoss( ReachElement reach )
	{
		super( reach );
		rate = addParameter( "Percolation Rate", 0.0, 1000.0, 3, "MM/HR" );
	}

	public PercolationLoss( PercolationLoss source, ReachElement reach )
	{
		this( reach );
		setFrom( source );
	}

	@Override
	public ChannelLossGainComponent getType()
	{
		return ChannelLossGainComponent.PERCOLATION;
	}

	public Attribute2 getRate()
	{
		return rate;
	}

	@Override
	public double applyLoss( double flow, int minutes )
	{
		RouteMethod route = reach == null ? null : reach.getRoute();
		BasinChannel channel = route == null ? null : route.getBasinChannel();
		double percolation = valueOf( rate );
		if ( channel == null || percolation == MethodParameters.MISSING || flow <= 0.0
			|| !channel.getLengthValue().isDefined() )
		{
			return flow;
		}
		double wettedArea = channel.wettedPerimeter( channel.depthForFlow( flow ) )
			* channel.getLengthValue().doubleValue();
		// MM/HR to M/S, or IN/HR to FT/S.
		double velocity = percolation / ( channel.getUnitSystem() == 1 ? 12.0 : 1000.0 ) / 3600.0;
		return Math.max( 0.0, flow - velocity * wettedArea );
	}
}
