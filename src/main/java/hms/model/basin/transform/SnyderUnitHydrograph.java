package hms.model.basin.transform;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.BasinLink;
import hms.model.basin.clark.UnitSystem;
import hms.model.basin.mesh.TransformMethod;

import org.apache.commons.math3.special.Gamma;

/**
 * Snyder's synthetic unit hydrograph (Snyder 1938): the standard lag tp (Snyder Tp, hours) and the
 * peaking coefficient Cp (Snyder Cp) give, for the compute interval tR, the lag
 * tpR = tp + (tR - tp / 5.5) / 4 and the peak qp = 2.75 Cp A / tpR (M3/S per CM on KM2;
 * 640 Cp A / tpR CFS per IN on MI2), at tR / 2 + tpR after the start of the excess. The shape
 * through that peak is the gamma-distribution hydrograph q = qp (t / Tp)^m exp(m (1 - t / Tp))
 * whose volume is one unit of excess (m found from it); its ordinates at the end of each step
 * then hold that unit. The Fort Worth method ("Snyder Method: Fort Worth") would compute tp by the
 * Fort Worth District regression, whose coefficients are not in the program: a run reports 45600.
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

	public SnyderUnitHydrograph( BasinLink ownerLink )
	{
		super( ownerLink, LAG, PEAKING, METHOD, LENGTH, CENTROID_LENGTH, SLOPE, URBAN, SAND );
	}

	/** How the standard lag is had: given (Standard) or by the Fort Worth regression. */
	public UnitSystem getUnits()
	{
		return UnitSystem.fromName( block.getText( METHOD ) );
	}

	/** As the unit hydrograph's check, and 45600 for the Fort Worth method, which has no coefficients here. */
	@Override
	public int validate()
	{
		if ( getUnits() != UnitSystem.FT_WORTH )
			return super.validate();
		notifyError( 45600, new Object[] { getBasinLink().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return 1;
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.SNYDER;
	}

	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		double tp = getUnits() == UnitSystem.FT_WORTH ? Double.NaN : block.getValue( LAG, -1.0 );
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
