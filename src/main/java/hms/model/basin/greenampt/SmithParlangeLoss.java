package hms.model.basin.greenampt;

import hms.model.basin.BasinLink;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * The Smith and Parlange loss (Smith and Parlange 1978): the soil's infiltration capacity after F
 * infiltrated is f = K (1 + g / (exp(g F / B) - 1)), with K the saturated conductivity, B the
 * wetting front suction (net capillary drive) times the moisture deficit and g = 0.85. Under
 * ponding the depth infiltrated follows its integral: with x = g F / B and c = g - 1,
 * K t = (B / g) (P(x) - P(0)), P(x) = x - (g / c) (x - ln(e^x + c)). In a step the soil takes
 * the water up to what it could infiltrate under ponding from its present depth; water on the
 * impervious area is all excess. It takes the Green and Ampt parameters.
 */
public class SmithParlangeLoss extends GreenAmptLoss
{
	private static final double GAMMA = 0.85;

	private double infiltrated;

	public SmithParlangeLoss( BasinLink owner )
	{
		super( owner );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.SMITH_PARLANGE;
	}

	private static double integral( double x )
	{
		double c = GAMMA - 1.0;
		return x + GAMMA / c * Math.log1p( c * Math.exp( -x ) );
	}

	/**
	 * The depth infiltrated at the end of a step of the hours under ponding from f0 infiltrated:
	 * P(x1) = P(x0) + g K dt / B, solved by bisection (P rises with x).
	 */
	static double pondedDepth( double f0, double k, double b, double hours )
	{
		if ( b <= 0.0 )
			return f0 + k * hours;
		double target = integral( GAMMA * f0 / b ) + GAMMA * k * hours / b;
		double low = GAMMA * f0 / b;
		double high = low + 1.0;
		while ( integral( high ) < target )
			high = low + 2.0 * ( high - low );
		for ( int i = 0; i < 200; i++ )
		{
			double mid = ( low + high ) / 2.0;
			if ( integral( mid ) < target )
				low = mid;
			else
				high = mid;
		}
		return b * ( low + high ) / 2.0 / GAMMA;
	}

	/** -1 when the conductivity is not positive. */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		double k = valueOf( getConductivity() );
		if ( k <= 0.0 )
			return -1;
		double hours = intervalMinutes / 60.0;
		if ( time != null && lastTime != null && time.isAfter( lastTime ) )
			hours = Duration.between( lastTime, time ).toSeconds() / 3600.0;
		lastTime = time;
		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		double b = valueOf( getWettingFrontSuction() ) * getMoistureDeficit();
		capacity = pondedDepth( infiltrated, k, b, hours ) - infiltrated;
		double taken = Math.min( water, capacity );
		infiltrated += taken;
		double impervious = valueOf( getImperviousArea() ) / 100.0;
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	@Override
	public double getInfiltrated()
	{
		return infiltrated;
	}

	@Override
	public void finish()
	{
		super.finish();
		infiltrated = 0.0;
	}
}
