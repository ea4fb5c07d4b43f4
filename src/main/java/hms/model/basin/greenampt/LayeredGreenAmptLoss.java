package hms.model.basin.greenampt;

import hms.model.basin.BasinLink;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;

/**
 * The Green and Ampt loss over two soil layers. The upper layer, of the given thickness, has the
 * Green and Ampt parameters (conductivity K1, wetting front suction psi1, moisture deficit d1);
 * the lower layer below it has its own (K2, psi2, d2). While the wetting front is in the upper
 * layer the soil takes water as in one-layer Green and Ampt until the layer's deficit
 * L1 d1 is filled; below it the front is at Z = L1 + (F - L1 d1) / d2 and the soil takes water at
 * f = (Z + psi2) / (L1 / K1 + (Z - L1) / K2), the two layers in series. Layer 1 is the upper
 * layer, layer 2 the lower one.
 */
public class LayeredGreenAmptLoss extends GreenAmptLoss
{
	private double upperThickness;
	private double lowerConductivity;
	private double lowerSuction;
	private double lowerDeficit;

	/** The depth infiltrated since the run started, over both layers. */
	private double infiltratedDepth;

	public LayeredGreenAmptLoss( BasinLink owner )
	{
		super( owner );
	}

	/** A computing copy of the source's parameters for the owner. */
	public LayeredGreenAmptLoss( LayeredGreenAmptLoss source, BasinLink owner )
	{
		super( source, owner );
		update( source );
	}

	@Override
	public LossMethodType getMethodType()
	{
		return LossMethodType.LAYERED_GREEN_AMPT;
	}

	/** Takes the source's parameters, both layers'; the depth infiltrated so far is kept. */
	public synchronized void update( LayeredGreenAmptLoss source )
	{
		super.update( source );
		upperThickness = source.upperThickness;
		lowerConductivity = source.lowerConductivity;
		lowerSuction = source.lowerSuction;
		lowerDeficit = source.lowerDeficit;
	}

	/** The thickness of the upper layer. */
	public void setUpperThickness( double thickness )
	{
		upperThickness = thickness;
	}

	/** The lower layer's conductivity, wetting front suction and moisture deficit. */
	public void setLowerLayer( double conductivity, double suction, double deficit )
	{
		lowerConductivity = conductivity;
		lowerSuction = suction;
		lowerDeficit = deficit;
	}

	/** The water the upper layer can take: its thickness times its moisture deficit. */
	public double getMaximumDeficit()
	{
		return upperThickness * getMoistureDeficit();
	}

	/** The percent impervious area. */
	public double getImpervious()
	{
		return valueOf( getImperviousArea() );
	}

	/** The depth infiltrated into the layer (1 upper, 2 lower) since the run started. */
	public double getLayerValue( int layer )
	{
		double upper = Math.min( infiltratedDepth, getMaximumDeficit() );
		return layer == 1 ? upper : infiltratedDepth - upper;
	}

	/** The hydraulic conductivity of the layer (1 upper, 2 lower). */
	public double getLayerParameter( int layer )
	{
		return layer == 1 ? valueOf( getConductivity() ) : lowerConductivity;
	}

	/** The rate the lower layer takes water at with the given depth infiltrated. */
	private double lowerRate( double infiltrated )
	{
		double k1 = valueOf( getConductivity() );
		double z = upperThickness + ( lowerDeficit > 0.0 ? ( infiltrated - getMaximumDeficit() ) / lowerDeficit : 0.0 );
		double resistance = ( k1 > 0.0 ? upperThickness / k1 : 0.0 ) + ( z - upperThickness ) / lowerConductivity;
		return resistance > 0.0 ? ( z + lowerSuction ) / resistance : lowerConductivity;
	}

	/** As GreenAmptLoss.countErrors, and the lower layer's conductivity when not given (0). */
	@Override
	public int countErrors()
	{
		return super.countErrors() + reportInvalid( "Layer 2 Hydraulic Conductivity", lowerConductivity > 0.0, true );
	}

	/**
	 * As GreenAmptLoss.computeLoss, the soil's capacity over the step taken from the layer the
	 * front is in; a step in which the upper layer fills spends the rest of its time on the lower
	 * layer. -1 when a layer's conductivity is not positive.
	 */
	@Override
	public int computeLoss( LocalDateTime time, double precipitation, double storage )
	{
		double k1 = valueOf( getConductivity() );
		if ( k1 <= 0.0 || lowerConductivity <= 0.0 )
			return -1;
		double hours = intervalMinutes / 60.0;
		if ( time != null && lastTime != null && time.isAfter( lastTime ) )
			hours = Duration.between( lastTime, time ).toSeconds() / 3600.0;
		lastTime = time;
		double water = Math.max( precipitation, 0.0 ) + Math.max( storage, 0.0 );
		double upperDeficit = getMaximumDeficit();
		if ( infiltratedDepth < upperDeficit )
		{
			double upperCapacity = pondedDepth( infiltratedDepth, k1,
				valueOf( getWettingFrontSuction() ) * getMoistureDeficit(), hours ) - infiltratedDepth;
			if ( infiltratedDepth + upperCapacity <= upperDeficit )
			{
				capacity = upperCapacity;
			}
			else
			{
				double fill = upperDeficit - infiltratedDepth;
				double rest = hours * ( 1.0 - fill / upperCapacity );
				capacity = fill + lowerRate( upperDeficit ) * rest;
			}
		}
		else
		{
			capacity = lowerRate( infiltratedDepth ) * hours;
		}
		double taken = Math.min( water, capacity );
		infiltratedDepth += taken;
		double impervious = getImpervious() / 100.0;
		excess = impervious * water + ( 1.0 - impervious ) * ( water - taken );
		loss = water - excess;
		alpha = water > 0.0 ? excess / water : 0.0;
		return 0;
	}

	/** The run ended: the next run starts with nothing infiltrated in either layer. */
	@Override
	public void finish()
	{
		super.finish();
		infiltratedDepth = 0.0;
	}

	@Override
	public synchronized int writeReport( PrintWriter out )
	{
		super.writeReport( out );
		out.println( "Upper Layer Thickness: " + upperThickness );
		out.println( "Lower Layer Hydraulic Conductivity: " + lowerConductivity );
		out.println( "Lower Layer Wetting Front Suction: " + lowerSuction );
		out.println( "Lower Layer Moisture Deficit: " + lowerDeficit );
		return 0;
	}
}
