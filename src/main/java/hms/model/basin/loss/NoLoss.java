/*
 * Gives a reach a channel loss method of type NONE whose applyLoss returns the flow it is handed,
 * whatever the step length.
 */
package hms.model.basin.loss;

import hms.model.basin.ReachElement;
import hms.model.basin.lossgain.ChannelLossGainComponent;

/** No channel loss: the routed flow leaves the reach unchanged. */
public class NoLoss extends LossMethodType
{
	public NoLoss( ReachElement reach )
	{
		super( reach );
	}

	/**
	 * NoLoss declares no fields of its own, so handing the source and reach to the superclass
	 * constructor is all this copy does.
	 */
	public NoLoss( NoLoss source, ReachElement reach )
	{
		super( source, reach );
	}

	@Override
	public ChannelLossGainComponent getType()
	{
		return ChannelLossGainComponent.NONE;
	}

	@Override
	public double applyLoss( double flow, int minutes )
	{
		return flow;
	}
}
