package hms.model.basin.transform;

import hms.model.basin.BasinLink;
import hms.model.basin.mesh.TransformMethod;

/**
 * The SCS unit hydrograph: the SCS dimensionless unit hydrograph (NRCS National Engineering
 * Handbook, Part 630, chapter 16) scaled to the time to peak Tp = dt / 2 + lag, the lag (Lag,
 * minutes) given; its ordinates at the end of each step hold one unit of excess (the peak
 * 484 A / Tp of the handbook, cubic feet per second per inch on square miles, follows from it).
 */
public class ScsUnitHydrograph extends UnitGraphTransform
{
	public static final String LAG = "Lag";

	/** t / Tp and q / qp of the dimensionless unit hydrograph. */
	private static final double[] TIME = { 0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4,
		1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.2, 2.4, 2.6, 2.8, 3.0, 3.2, 3.4, 3.6, 3.8, 4.0, 4.5, 5.0 };
	private static final double[] FLOW = { 0.0, 0.03, 0.1, 0.19, 0.31, 0.47, 0.66, 0.82, 0.93, 0.99, 1.0, 0.99, 0.93,
		0.86, 0.78, 0.68, 0.56, 0.46, 0.39, 0.33, 0.28, 0.207, 0.147, 0.107, 0.077, 0.055, 0.04, 0.029, 0.021,
		0.015, 0.011, 0.005, 0.0 };

	public ScsUnitHydrograph( BasinLink ownerLink )
	{
		super( ownerLink, LAG );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.SCS_TRANSFORM;
	}

	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		double lag = block.getValue( LAG, -1.0 );
		if ( !( lag > 0.0 ) )
			return null;
		double peakTime = intervalMinutes / 2.0 + lag;
		int count = (int)Math.ceil( 5.0 * peakTime / intervalMinutes );
		double[] shape = new double[count];
		for ( int i = 0; i < count; i++ )
			shape[i] = interpolate( TIME, FLOW, ( i + 1 ) * intervalMinutes / peakTime );
		return scaleToUnitVolume( shape, intervalMinutes );
	}
}
