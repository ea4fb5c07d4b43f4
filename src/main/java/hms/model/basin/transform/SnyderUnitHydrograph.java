package hms.model.basin.transform;

import hms.model.basin.BasinLink;
import hms.model.basin.mesh.TransformMethod;

import org.apache.commons.math3.special.Gamma;

/**
 * Snyder's synthetic unit hydrograph (Snyder 1938): the standard lag tp (Snyder Tp, hours) and the
 * peaking coefficient Cp (Snyder Cp) give, for the compute interval tR, the lag
 * tpR = tp + (tR - tp / 5.5) / 4 and the peak qp = 2.75 Cp A / tpR (M3/S per CM on KM2;
 * 640 Cp A / tpR CFS per IN on MI2), at tR / 2 + tpR after the start of the excess. The shape
 * through that peak is the gamma-distribution hydrograph q = qp (t / Tp)^m exp(m (1 - t / Tp))
 * whose volume is one unit of excess (m found from it); its ordinates at the end of each step
 * then hold that unit. With the Fort Worth method ("Snyder Method: Fort Worth") tp is not given
 * but computed by the Fort Worth District regression (see fortWorthLag).
 */
public class SnyderUnitHydrograph extends UnitGraphTransform
{
	public static final String LAG = "Snyder Tp";
	public static final String PEAKING = "Snyder Cp";
	public static final String METHOD = "Snyder Method";
	public static final String LENGTH = "Snyder Length";
	public static final String CENTROID_LENGTH = "Snyder Centroid Length";
	public static final String SLOPE = "Snyder Weighted Slope";
	public static final String URBAN = "Snyder Percent Urban";
	public static final String SAND = "Snyder Percent Sand";

	/**
	 * The Fort Worth District regression tp = Ct (L Lca / sqrt(S))^0.38 (hours; L, Lca in MI, S in
	 * FT/MI), with log10 Ct = 0.3 - 0.0035 %urban + 0.002 %sand. The exponent is the relation's; the
	 * terms of Ct in percent urban and percent sand are not taken from its publication.
	 */
	private static final double FT_WORTH_EXPONENT = 0.38;
	private static final double FT_WORTH_LOG_CT = 0.3;
	private static final double FT_WORTH_URBAN = 0.0035;
	private static final double FT_WORTH_SAND = 0.002;

	public SnyderUnitHydrograph( BasinLink ownerLink )
	{
		super( ownerLink, LAG, PEAKING, METHOD, LENGTH, CENTROID_LENGTH, SLOPE, URBAN, SAND );
	}

	/** How the standard lag is had: given (Standard) or by the Fort Worth regression. */
	public hms.model.basin.clark.UnitSystem getUnits()
	{
		return hms.model.basin.clark.UnitSystem.fromName( block.getText( METHOD ) );
	}

	/**
	 * The standard lag tp (hours) by the Fort Worth District regression from the stream length,
	 * length to the centroid (MI or KM), weighted slope (FT/MI or M/KM), percent urban and percent
	 * sand; NaN when a length or the slope is missing or not positive.
	 */
	public double fortWorthLag()
	{
		double length = block.getValue( LENGTH, -1.0 );
		double centroid = block.getValue( CENTROID_LENGTH, -1.0 );
		double slope = block.getValue( SLOPE, -1.0 );
		if ( !( length > 0.0 ) || !( centroid > 0.0 ) || !( slope > 0.0 ) )
			return Double.NaN;
		if ( getBasinLink().getUnitSystem() != 1 )
		{
			length /= 1.609344;
			centroid /= 1.609344;
			slope *= 5.28;
		}
		double logCt = FT_WORTH_LOG_CT - FT_WORTH_URBAN * block.getValue( URBAN, 0.0 )
			+ FT_WORTH_SAND * block.getValue( SAND, 0.0 );
		return Math.pow( 10.0, logCt ) * Math.pow( length * centroid / Math.sqrt( slope ), FT_WORTH_EXPONENT );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.SNYDER;
	}

	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		double tp = getUnits() == hms.model.basin.clark.UnitSystem.FT_WORTH ? fortWorthLag() : block.getValue( LAG, -1.0 );
		double cp = block.getValue( PEAKING, -1.0 );
		if ( !( tp > 0.0 ) || !( cp > 0.0 ) )
			return null;
		double duration = intervalMinutes / 60.0;
		double lag = tp + ( duration - tp / 5.5 ) / 4.0;
		if ( !( lag > 0.0 ) )
			return null;
		double area = getBasinLink().getArea().getHecValue().value();
		boolean english = getBasinLink().getUnitSystem() == 1;
		// peak of one unit of excess (1 MM is a tenth of the CM of the SI form)
		double peak = english ? 640.0 * cp * area / lag : 0.275 * cp * area / lag;
		double peakHours = duration / 2.0 + lag;
		// the gamma shape whose volume qp Tp e^m Gamma(m + 1) / m^(m + 1) is the unit volume
		double target = Math.log( unitVolume() / ( peak * peakHours * 3600.0 ) );
		double low = 1.0e-3;
		double high = 1.0e3;
		for ( int i = 0; i < 200; i++ )
		{
			double m = Math.sqrt( low * high );
			double volume = m + Gamma.logGamma( m + 1.0 ) - ( m + 1.0 ) * Math.log( m );
			if ( volume > target )
				low = m;
			else
				high = m;
		}
		double m = Math.sqrt( low * high );
		int count = (int)Math.ceil( peakHours * ( 1.0 + 12.0 / Math.sqrt( m ) ) / duration ) + 1;
		double[] shape = new double[count];
		for ( int i = 0; i < count; i++ )
		{
			double t = ( i + 1 ) * duration / peakHours;
			shape[i] = Math.pow( t, m ) * Math.exp( m * ( 1.0 - t ) );
		}
		return scaleToUnitVolume( shape, intervalMinutes );
	}
}
