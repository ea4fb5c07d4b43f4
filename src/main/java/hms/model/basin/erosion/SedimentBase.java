package hms.model.basin.erosion;

import hms.MessageLog;

import java.util.List;

/**
 * Base of a sediment transport method (WilcockErosion ...): its parameters are read from the
 * method's records, shown with a number of decimals and checked before a compute.
 */
public abstract class SedimentBase
{
	public abstract void setDecimals( int decimals );

	/** Reports the method's problems to the log; returns how many there are. */
	public abstract int validate( MessageLog log );

	public abstract void applyParameters( List parameters );
}
