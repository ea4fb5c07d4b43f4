package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.ScsLossMethod;

/** The subbasin's loss handler of the SCS curve number loss (and its gridded variant): ScsLossMethod on the subbasin. */
public class ScsLoss extends LossHandler
{
	public ScsLoss( SubbasinBase owner )
	{
		super( owner, new ScsLossMethod( owner.getAreaCell() ) );
	}
}
