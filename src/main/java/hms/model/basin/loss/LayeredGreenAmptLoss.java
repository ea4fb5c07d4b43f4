package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.LayeredGreenAmptLossMethod;

/** The subbasin's loss handler of the layered Green and Ampt loss (and its gridded variant): LayeredGreenAmptLossMethod on the subbasin. */
public class LayeredGreenAmptLoss extends LossHandler
{
	public LayeredGreenAmptLoss( SubbasinBase owner )
	{
		super( owner, new LayeredGreenAmptLossMethod( owner.getAreaCell() ) );
	}
}
