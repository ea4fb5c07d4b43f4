package hms.model.basin.erosion;

import hms.MessageLog;
import hms.model.basin.Subbasin;

import java.util.List;

/**
 * Base of a subbasin's sediment transport method (WilcockErosion ...): it belongs to a subbasin,
 * its parameters are read from the method's records, shown with a number of decimals and checked
 * before a compute, and it gives the transport rate of a bed over a time interval by its formula.
 */
public abstract class SedimentBase
{
	private Subbasin subbasin;

	protected SedimentBase()
	{
	}

	/** A method for the subbasin, its values shown with the decimals. */
	protected SedimentBase( Subbasin subbasin, int decimals )
	{
		this.subbasin = subbasin;
		setDecimals( decimals );
	}

	/** A copy of the method for another subbasin. */
	protected SedimentBase( SedimentBase copy, Subbasin subbasin )
	{
		this.subbasin = subbasin;
	}

	/** The subbasin the method belongs to. */
	public Subbasin getSubbasin()
	{
		return subbasin;
	}

	public abstract void setDecimals( int decimals );

	/** Reports the method's problems to the log; returns how many there are. */
	public abstract int validate( MessageLog log );

	public abstract void applyParameters( List parameters );

	/**
	 * The transport of the bed over the time interval for a flow per unit width of the subbasin's
	 * channel.
	 */
	public abstract double computeTransportRate( GrainSizeDistribution bed, double flowPerWidth, double timeIntervalSeconds );

	/** The formula the method computes with. */
	public abstract SedimentFormula getType();
}
