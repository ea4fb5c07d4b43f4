package hms.model.basin.greenampt;

import hms.model.basin.BasinLink;

/**
 * The loss SimpleLossMethod computes with: the initial and constant loss of one subbasin, kept
 * without a report or loss records of its own (the method writes none and reads none).
 */
public class SimpleLoss extends InitialConstantLoss
{
	public SimpleLoss( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public SimpleLoss( SimpleLoss source, BasinLink owner )
	{
		super( source, owner );
	}
}
