package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.GreenAmptLossMethod;

/** The subbasin's loss handler of the Green and Ampt loss (and its gridded variant): GreenAmptLossMethod on the subbasin. */
public class GreenAmptLoss extends LossHandler
{
	public GreenAmptLoss( SubbasinBase owner )
	{
		super( owner, new GreenAmptLossMethod( owner.getAreaCell() ) );
	}
}
