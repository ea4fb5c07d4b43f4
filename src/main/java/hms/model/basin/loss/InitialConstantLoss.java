package hms.model.basin.loss;

import hms.model.basin.SubbasinBase;
import hms.model.basin.greenampt.InitialConstantLossMethod;

/** The subbasin's loss handler of the initial and constant loss (and its gridded variant): InitialConstantLossMethod on the subbasin. */
public class InitialConstantLoss extends LossHandler
{
	public InitialConstantLoss( SubbasinBase owner )
	{
		super( owner, new InitialConstantLossMethod( owner.getAreaCell() ) );
	}
}
