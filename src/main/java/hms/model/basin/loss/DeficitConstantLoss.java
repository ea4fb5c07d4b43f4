package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.DeficitConstantLossMethod;

/** The subbasin's loss handler of the deficit and constant loss (and its gridded variant): DeficitConstantLossMethod on the subbasin. */
public class DeficitConstantLoss extends LossHandler
{
	public DeficitConstantLoss( SubbasinBase owner )
	{
		super( owner, new DeficitConstantLossMethod( owner.getAreaCell() ) );
	}
}
