package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;

/**
 * Base of the ways a canopy method takes part in the soil moisture deficit of its subbasin: the
 * canopy method it belongs to, through which it reports its messages, and the deficit it adds.
 */
public abstract class DeficitMethod
{
	private final MethodParameters owner;

	protected DeficitMethod( MethodParameters owner )
	{
		this.owner = owner;
	}

	protected MethodParameters getOwner()
	{
		return owner;
	}

	public abstract DeficitType getType();

	/** Clears the state of a run. */
	protected abstract void reset();

	/** The deficit the canopy adds, for the impervious fraction of the subbasin. */
	public abstract double getDeficitValue( double fractionImpervious );

	/** Checks that the method fits the subbasin's loss method; the number of errors. */
	public abstract int checkDeficitMethod();

	public abstract void copyFrom( DeficitMethod that );

	/** The rain that passes the canopy, given the rain and the loss. */
	protected abstract double adjustValue( double effectiveRain, double loss );

	/** Reports a message through the canopy method. */
	protected void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination )
	{
		owner.reportError( code, args, level, destination );
	}
}
