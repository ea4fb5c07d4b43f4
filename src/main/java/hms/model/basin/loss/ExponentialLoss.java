package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.ExponentialLossMethod;

/** The subbasin's loss handler of the exponential loss (and its gridded variant): ExponentialLossMethod on the subbasin. */
public class ExponentialLoss extends LossHandler
{
	public ExponentialLoss( SubbasinBase owner )
	{
		super( owner, new ExponentialLossMethod( owner.getAreaCell() ) );
	}
}
