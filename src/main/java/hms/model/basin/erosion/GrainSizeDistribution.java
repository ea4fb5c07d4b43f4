package hms.model.basin.erosion;

/**
 * The grain sizes of a bed: a cumulative curve of the percent finer than each of a rising set of
 * diameters (mm). A size at a percent finer between two points of the curve is interpolated on
 * the logarithm of the diameter; outside the curve it is the first or last diameter.
 */
public class GrainSizeDistribution
{
	/** Finest and coarsest diameters (mm) of sand. */
	private static final double SAND_LOWER = 0.0625;
	private static final double SAND_UPPER = 2.0;

	private final double[] diameters;
	private final double[] percentFiner;

	/**
	 * @param diameters the diameters (mm), rising
	 * @param percentFiner the percent (0 to 100) of the bed finer than each diameter, rising
	 */
	public GrainSizeDistribution( double[] diameters, double[] percentFiner )
	{
		this.diameters = diameters.clone();
		this.percentFiner = percentFiner.clone();
	}

	/** The diameter (mm) that the percent of the bed is finer than. */
	public double getPercentileSize( int percent )
	{
		int last = diameters.length - 1;
		if ( percent <= percentFiner[0] )
		{
			return diameters[0];
		}
		if ( percent >= percentFiner[last] )
		{
			return diameters[last];
		}
		int i = 1;
		while ( percentFiner[i] < percent )
		{
			i++;
		}
		double span = percentFiner[i] - percentFiner[i - 1];
		if ( span <= 0.0 )
		{
			return diameters[i];
		}
		double share = ( percent - percentFiner[i - 1] ) / span;
		double logSize = Math.log( diameters[i - 1] ) + share * ( Math.log( diameters[i] ) - Math.log( diameters[i - 1] ) );
		return Math.exp( logSize );
	}

	/** The median diameter (mm), D50. */
	public double getMedianSize()
	{
		return getPercentileSize( 50 );
	}

	/** True when the median diameter is in the sand range (0.0625 to 2 mm). */
	public boolean isSand()
	{
		double median = getMedianSize();
		return median >= SAND_LOWER && median < SAND_UPPER;
	}
}
