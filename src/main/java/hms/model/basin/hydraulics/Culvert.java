package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

import hms.Dimension2;
import hms.ParamRange;

import java.io.PrintWriter;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * A culvert outlet: one or more identical barrels of a length L from an inlet invert to an outlet
 * invert, circular (a diameter) or of another shape taken as a box of its rise and span, whose
 * flow at a pool elevation is solved by the FHWA HDS-5 culvert equations.
 * <ul>
 * <li>Inlet control, headwater HW over the inlet invert for a barrel flow Q, with
 * x = Ku Q / (A D^0.5) (Ku 1.0 English, 1.811 SI): unsubmerged (x &le; 3.5, form 1)
 * HW / D = Hc / D + K x^M + Ks S, submerged (x &ge; 4.0) HW / D = c x^2 + Y + Ks S, and
 * between the two linearly; K, M, c, Y by the chart and scale (inlet edge) of HDS-5's table, Hc
 * the specific head at critical depth, S the barrel slope, Ks -0.5 (+0.7 for a mitered inlet).</li>
 * <li>Outlet control (barrel flowing full), headwater elevation
 * outlet invert + ho + (ke + kx + Kf n^2 L / R^(4/3)) V^2 / 2g with ho = (dc + D) / 2 (no
 * tailwater), ke the inlet (entrance) and kx the outlet (exit) loss coefficient, n Manning's n
 * and Kf 29 (English) or 19.63 (SI).</li>
 * </ul>
 * The automatic solution takes the control needing the higher headwater. The flow at a pool
 * elevation is found by bisection on the headwater, times the number of barrels.
 */
public class Culvert extends HydraulicStructure
{
	private static final int ITERATIONS = 60;

	/**
	 * HDS-5 inlet control coefficients {K, M, c, Y} by chart and scale: chart 1 concrete pipe
	 * (square edge with headwall, groove end with headwall, groove end projecting), chart 2
	 * corrugated metal pipe (headwall, mitered to slope, projecting), chart 8 box (wingwall flares
	 * 30 to 75 degrees, 90 and 15 degrees, 0 degrees).
	 */
	private static final double[][][] COEFFICIENTS = new double[ 9 ][][];
	static
	{
		COEFFICIENTS[ 1 ] = new double[][] { { 0.0098, 2.0, 0.0398, 0.67 }, { 0.0018, 2.0, 0.0292, 0.74 },
			{ 0.0045, 2.0, 0.0317, 0.69 } };
		COEFFICIENTS[ 2 ] = new double[][] { { 0.0078, 2.0, 0.0379, 0.69 }, { 0.0210, 1.33, 0.0463, 0.75 },
			{ 0.0340, 1.50, 0.0553, 0.54 } };
		COEFFICIENTS[ 8 ] = new double[][] { { 0.026, 1.0, 0.0347, 0.81 }, { 0.061, 0.75, 0.0400, 0.80 },
			{ 0.061, 0.75, 0.0423, 0.82 } };
	}

	private SolutionMethod solution = SolutionMethod.AUTOMATIC;
	private CulvertShape shape = CulvertShape.CIRCULAR;
	private final ParamRange barrels = new ParamRange( 1.0 );
	private final ParamRange chart = new ParamRange();
	private final ParamRange scale = new ParamRange();
	private final ParamRange length = new ParamRange();
	private final ParamRange diameter = new ParamRange();
	private final ParamRange rise = new ParamRange();
	private final ParamRange span = new ParamRange();
	private final ParamRange inletElevation = new ParamRange();
	private final ParamRange inletCoefficient = new ParamRange();
	private final ParamRange outletElevation = new ParamRange();
	private final ParamRange outletCoefficient = new ParamRange( 1.0 );
	private final ParamRange manning = new ParamRange();

	public Culvert( BasinElement2 element )
	{
		super( StructureType.CULVERT, element );
	}

	// -- Values, as the culvert panel reads and sets them ------------------------------------ //

	public ParamRange getBarrels()
	{
		return barrels;
	}

	public int setBarrels( String value )
	{
		return set( barrels, value, CulvertObserver::onBarrelsChanged );
	}

	public SolutionMethod getSolution()
	{
		return solution;
	}

	public void setSolution( String value )
	{
		SolutionMethod method = SolutionMethod.fromString( value );
		if ( method != solution )
		{
			solution = method;
			observers().forEach( o -> o.onSolutionChanged( method ) );
		}
	}

	public CulvertShape getShape()
	{
		return shape;
	}

	public void setShape( String value )
	{
		CulvertShape kind = CulvertShape.fromString( value );
		if ( kind != shape )
		{
			shape = kind;
			observers().forEach( o -> o.onShapeChanged( kind ) );
		}
	}

	/** Parses the text into the value; a changed value is passed to the culvert's observers. */
	private int set( ParamRange value, String text, BiConsumer< CulvertObserver, ParamRange > event )
	{
		String before = value.toString();
		int errors = value.parse( text );
		if ( !before.equals( value.toString() ) )
		{
			ParamRange copy = new ParamRange( value );
			observers().forEach( o -> event.accept( o, copy ) );
		}
		return errors;
	}

	private List< CulvertObserver > observers()
	{
		synchronized ( listeners )
		{
			return listeners.stream().filter( CulvertObserver.class::isInstance ).map( CulvertObserver.class::cast )
				.toList();
		}
	}

	public ParamRange getChart()
	{
		return chart;
	}

	public int setChart( String value )
	{
		return set( chart, value, CulvertObserver::onChartChanged );
	}

	public ParamRange getScale()
	{
		return scale;
	}

	public int setScale( String value )
	{
		return set( scale, value, CulvertObserver::onScaleChanged );
	}

	public ParamRange getLength()
	{
		return withUnits( length, Dimension2.LENGTH_MEDIUM );
	}

	public int setLength( String value )
	{
		return set( length, value, CulvertObserver::onLengthChanged );
	}

	public ParamRange getDiameter()
	{
		return withUnits( diameter, Dimension2.LENGTH_MEDIUM );
	}

	public int setDiameter( String value )
	{
		return set( diameter, value, CulvertObserver::onDiameterChanged );
	}

	public ParamRange getRise()
	{
		return withUnits( rise, Dimension2.LENGTH_MEDIUM );
	}

	public int setRise( String value )
	{
		return set( rise, value, CulvertObserver::onRiseChanged );
	}

	public ParamRange getSpan()
	{
		return withUnits( span, Dimension2.LENGTH_MEDIUM );
	}

	public int setSpan( String value )
	{
		return set( span, value, CulvertObserver::onSpanChanged );
	}

	public ParamRange getInletElevation()
	{
		return withUnits( inletElevation, Dimension2.LENGTH_MEDIUM );
	}

	public int setInletElevation( String value )
	{
		return set( inletElevation, value, CulvertObserver::onInletElevChanged );
	}

	public ParamRange getInletCoefficient()
	{
		return inletCoefficient;
	}

	public int setInletCoefficient( String value )
	{
		return set( inletCoefficient, value, CulvertObserver::onInletCoefChanged );
	}

	public ParamRange getOutletElevation()
	{
		return withUnits( outletElevation, Dimension2.LENGTH_MEDIUM );
	}

	public int setOutletElevation( String value )
	{
		return set( outletElevation, value, CulvertObserver::onOutletElevChanged );
	}

	public ParamRange getOutletCoefficient()
	{
		return outletCoefficient;
	}

	public int setOutletCoefficient( String value )
	{
		return set( outletCoefficient, value, CulvertObserver::onOutletCoefChanged );
	}

	public ParamRange getManning()
	{
		return manning;
	}

	public int setManning( String value )
	{
		return set( manning, value, CulvertObserver::onManningChanged );
	}

	// -- Geometry ------------------------------------------------------------------------------ //

	private boolean isCircular()
	{
		return shape == CulvertShape.CIRCULAR || shape == CulvertShape.NONE;
	}

	/** The barrel's height. */
	private double height()
	{
		return isCircular() ? diameter.value() : rise.value();
	}

	private double width()
	{
		return isCircular() ? diameter.value() : span.value();
	}

	private double area()
	{
		double d = height();
		return isCircular() ? Math.PI * d * d / 4.0 : width() * d;
	}

	/** Hydraulic radius of the full barrel. */
	private double hydraulicRadius()
	{
		return isCircular() ? diameter.value() / 4.0 : area() / ( 2.0 * ( width() + height() ) );
	}

	private double slope()
	{
		return ( inletElevation.value() - outletElevation.value() ) / length.value();
	}

	/** Critical depth of a barrel flow, not above the barrel's height. */
	private double criticalDepth( double q )
	{
		double d = height();
		double g = gravity();
		if ( q <= 0.0 )
		{
			return 0.0;
		}
		if ( !isCircular() )
		{
			double unit = q / width();
			return Math.min( Math.cbrt( unit * unit / g ), d );
		}
		// Q^2 / g = A^3 / T, A and T of the circular segment at depth y
		double target = q * q / g;
		double low = 1e-9 * d;
		double high = 0.999 * d;
		if ( sectionFactor( high, d ) < target )
		{
			return d;
		}
		for ( int k = 0; k < ITERATIONS; k++ )
		{
			double mid = 0.5 * ( low + high );
			if ( sectionFactor( mid, d ) < target )
			{
				low = mid;
			}
			else
			{
				high = mid;
			}
		}
		return 0.5 * ( low + high );
	}

	/** A^3 / T of a circular section of diameter d flowing at depth y. */
	private static double sectionFactor( double y, double d )
	{
		double theta = 2.0 * Math.acos( 1.0 - 2.0 * y / d );
		double a = d * d / 8.0 * ( theta - Math.sin( theta ) );
		double t = d * Math.sin( theta / 2.0 );
		return a * a * a / t;
	}

	/** Flow area at a depth (for the velocity head at critical depth). */
	private double areaAt( double y )
	{
		double d = height();
		if ( !isCircular() )
		{
			return width() * y;
		}
		if ( y >= d )
		{
			return area();
		}
		double theta = 2.0 * Math.acos( 1.0 - 2.0 * y / d );
		return d * d / 8.0 * ( theta - Math.sin( theta ) );
	}

	private double[] coefficients()
	{
		int c = chart.hasValue() ? chart.toInt() : ( isCircular() ? 1 : 8 );
		int s = scale.hasValue() ? scale.toInt() : 1;
		if ( c < 0 || c >= COEFFICIENTS.length || COEFFICIENTS[ c ] == null )
		{
			c = isCircular() ? 1 : 8;
		}
		if ( s < 1 || s > COEFFICIENTS[ c ].length )
		{
			s = 1;
		}
		return COEFFICIENTS[ c ][ s - 1 ];
	}

	// -- Hydraulics ---------------------------------------------------------------------------- //

	/** Headwater over the inlet invert under inlet control for a barrel flow. */
	public double inletControlHead( double q )
	{
		double d = height();
		double a = area();
		double ku = getUnitSystem() == 1 ? 1.0 : 1.811;
		double x = ku * q / ( a * Math.sqrt( d ) );
		double s = slope();
		double[] k = coefficients();
		double ks = k == COEFFICIENTS[ 2 ][ 1 ] ? 0.7 : -0.5;
		double dc = criticalDepth( q );
		double vc = q / areaAt( Math.max( dc, 1e-9 * d ) );
		double hc = dc + vc * vc / ( 2.0 * gravity() );
		double unsubmerged = hc + d * ( k[ 0 ] * Math.pow( x, k[ 1 ] ) + ks * s );
		double submerged = d * ( k[ 2 ] * x * x + k[ 3 ] + ks * s );
		if ( x <= 3.5 )
		{
			return unsubmerged;
		}
		if ( x >= 4.0 )
		{
			return submerged;
		}
		return unsubmerged + ( x - 3.5 ) / 0.5 * ( submerged - unsubmerged );
	}

	/** Headwater elevation under outlet control (full barrel, no tailwater) for a barrel flow. */
	public double outletControlElevation( double q )
	{
		double d = height();
		double v = q / area();
		double kf = getUnitSystem() == 1 ? 29.0 : 19.63;
		double n = manning.value();
		double friction = kf * n * n * length.value() / Math.pow( hydraulicRadius(), 4.0 / 3.0 );
		double ke = inletCoefficient.hasValue() ? inletCoefficient.value() : 0.0;
		double kx = outletCoefficient.hasValue() ? outletCoefficient.value() : 1.0;
		double loss = ( ke + kx + friction ) * v * v / ( 2.0 * gravity() );
		double ho = ( criticalDepth( q ) + d ) / 2.0;
		return outletElevation.value() + ho + loss;
	}

	/** Headwater elevation the solution method gives for a barrel flow. */
	public double headwaterElevation( double q )
	{
		double inlet = inletElevation.value() + inletControlHead( q );
		return switch ( solution )
		{
			case INLET_CONTROL -> inlet;
			case OUTLET_CONTROL -> outletControlElevation( q );
			default -> Math.max( inlet, outletControlElevation( q ) );
		};
	}

	@Override
	public double getFlowAt( double elevation )
	{
		if ( validate() > 0 || elevation <= inletElevation.value() )
		{
			return 0.0;
		}
		double low = 0.0;
		double high = area();
		int k = 0;
		while ( headwaterElevation( high ) < elevation && k++ < ITERATIONS )
		{
			low = high;
			high *= 2.0;
		}
		for ( k = 0; k < ITERATIONS; k++ )
		{
			double mid = 0.5 * ( low + high );
			if ( headwaterElevation( mid ) < elevation )
			{
				low = mid;
			}
			else
			{
				high = mid;
			}
		}
		return barrels.toInt() * 0.5 * ( low + high );
	}

	@Override
	public int validate()
	{
		int errors = 0;
		if ( !( height() > 0.0 ) || !( width() > 0.0 ) )
		{
			errors++;
		}
		if ( !length.hasValue() || length.value() <= 0.0 )
		{
			errors++;
		}
		if ( !inletElevation.hasValue() || !outletElevation.hasValue() )
		{
			errors++;
		}
		if ( solution != SolutionMethod.INLET_CONTROL && !manning.hasValue() )
		{
			errors++;
		}
		if ( barrels.toInt() < 1 )
		{
			errors++;
		}
		return errors;
	}

	@Override
	protected String blockName()
	{
		return "Outlet";
	}

	@Override
	protected boolean readRecord( String key, String value )
	{
		switch ( key.toLowerCase() )
		{
			case "solution" -> setSolution( value );
			case "shape" -> setShape( value );
			case "barrels" -> setBarrels( value );
			case "chart" -> setChart( value );
			case "scale" -> setScale( value );
			case "length" -> setLength( value );
			case "diameter" -> setDiameter( value );
			case "rise" -> setRise( value );
			case "span" -> setSpan( value );
			case "inletelevation" -> setInletElevation( value );
			case "inletcoefficient" -> setInletCoefficient( value );
			case "outletelevation" -> setOutletElevation( value );
			case "outletcoefficient" -> setOutletCoefficient( value );
			case "manningn", "manning'sn" -> setManning( value );
			default ->
			{
				return false;
			}
		}
		return true;
	}

	private static void write( PrintWriter writer, String name, ParamRange value )
	{
		if ( value.hasValue() )
		{
			writer.println( "     " + name + ": " + value.value() );
		}
	}

	@Override
	protected void writeValues( PrintWriter writer )
	{
		writer.println( "     Solution: " + solution );
		writer.println( "     Shape: " + shape );
		write( writer, "Barrels", barrels );
		write( writer, "Chart", chart );
		write( writer, "Scale", scale );
		write( writer, "Length", length );
		write( writer, "Diameter", diameter );
		write( writer, "Rise", rise );
		write( writer, "Span", span );
		write( writer, "Inlet Elevation", inletElevation );
		write( writer, "Inlet Coefficient", inletCoefficient );
		write( writer, "Outlet Elevation", outletElevation );
		write( writer, "Outlet Coefficient", outletCoefficient );
		write( writer, "Manning n", manning );
	}
}
