package hms.model.basin.transform;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.elements.BasinElement;
import hms.model.basin.mesh.MeshRouting;
import hms.model.basin.mesh.TransformMethod;
import java.util.function.DoubleUnaryOperator;

/**
 * The kinematic wave transform: the excess runs over one or two overland flow planes (the second
 * with the excess its own loss leaves, LossRate2), each a
 * wide plane of its length, slope and roughness (Manning's n) covering its percent of the
 * subbasin's area, as the kinematic wave q = (S^0.5 / n) h^(5/3) per unit width under the
 * excess rate (dh/dt + dq/dx = i); the planes' outflow enters the main channel along its length,
 * a trapezoid of bottom width, side slope (H:1V), Manning's n, slope and length, routed as the
 * kinematic wave Q = (S^0.5 / n) A R^(2/3) (dA/dt + dQ/dx = q lateral). Both are solved by
 * explicit upwind differences on ten cells, in sub-steps the Courant number keeps below one
 * half. Without a channel length the planes' outflow is the subbasin's direct runoff. Lengths
 * are in M (FT), the runoff in M3/S (CFS).
 */
public class KinematicWaveTransform extends UnitGraphTransform implements MeshRouting
{
	private static final int CELLS = 10;

	private double[][] depths;
	private double[] areas;
	/** The flow areas of the cells of the subcollector and the collector (one channel of each). */
	private double[][] collectorAreas;
	/** The excess of the step on the second plane (after that plane's loss). */
	private double secondExcess = Double.NaN;

	public KinematicWaveTransform( BasinLink ownerLink )
	{
		super( ownerLink, "Plane 1 Length", "Plane 1 Slope", "Plane 1 Roughness", "Plane 1 Percent Area", "Plane 2 Length",
			"Plane 2 Slope", "Plane 2 Roughness", "Plane 2 Percent Area", "Channel Length", "Channel Slope",
			"Channel Manning's n", "Channel Width", "Channel Side Slope", "Subcollector Length", "Subcollector Slope",
			"Subcollector Manning's n", "Subcollector Reaches", "Subcollector Area", "Subcollector Shape",
			"Subcollector Width", "Subcollector Side Slope", "Subcollector Used", "Collector Length", "Collector Slope",
			"Collector Manning's n", "Collector Reaches", "Collector Area", "Collector Shape", "Collector Width",
			"Collector Side Slope", "Collector Used", "Channel Shape", "Cross Section Name" );
	}

	/** The second plane's excess of the next step (MM or IN); the first plane's when not set. */
	public void setSecondPlaneExcess( double depth )
	{
		secondExcess = depth;
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.KINEMATIC_WAVE;
	}

	/** The planes route the excess step by step; there is no unit hydrograph. */
	@Override
	protected double[] makeOrdinates( int intervalMinutes )
	{
		return null;
	}

	/**
	 * Reports each length, slope, roughness and percent area of the first plane, and of the second
	 * plane when it is given a percent area, that is not set (ERROR 41426: subbasin, parameter);
	 * returns how many.
	 */
	@Override
	public int validate()
	{
		int unset = 0;
		for ( int index = 1; index <= 2; index++ )
		{
			String prefix = "Plane " + index + " ";
			if ( index == 2 && !( block.getValue( prefix + "Percent Area", 0.0 ) > 0.0 ) )
				continue;
			for ( String name : new String[] { "Length", "Slope", "Roughness", "Percent Area" } )
			{
				if ( !( block.getValue( prefix + name, name.equals( "Percent Area" ) ? 100.0 : -1.0 ) > 0.0 ) )
				{
					notifyError( 41426, new Object[] { getBasinLink().getName(), prefix + name }, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST );
					unset++;
				}
			}
		}
		return unset;
	}

	@Override
	public void reset()
	{
		super.reset();
		depths = null;
		areas = null;
		collectorAreas = null;
	}

	/**
	 * The plane's length (M), slope and roughness and its share of the area; null when not given.
	 * The first plane without a percent covers the area the second does not.
	 */
	private double[] plane( int index )
	{
		String prefix = "Plane " + index + " ";
		double length = block.getValue( prefix + "Length", -1.0 ) * feet();
		double slope = block.getValue( prefix + "Slope", -1.0 );
		double roughness = block.getValue( prefix + "Roughness", -1.0 );
		double[] second = index == 1 ? plane( 2 ) : null;
		double share = block.getValue( prefix + "Percent Area", index == 1 ? 100.0 * ( 1.0 - ( second == null ? 0.0 : second[3] ) ) : 0.0 ) / 100.0;
		if ( !( length > 0.0 ) || !( slope > 0.0 ) || !( roughness > 0.0 ) || !( share > 0.0 ) )
			return null;
		return new double[] { length, slope, roughness, share };
	}

	private double feet()
	{
		return getBasinLink().getUnitSystem() == 1 ? 0.3048 : 1.0;
	}

	@Override
	public int applyToUnit( TimeStep step )
	{
		double[][] planes = { plane( 1 ), plane( 2 ) };
		if ( planes[0] == null )
			return -1;
		boolean english = getBasinLink().getUnitSystem() == 1;
		double area = getBasinLink().getArea().getHecValue().value() * ( english ? 2589988.11 : 1.0e6 );
		double seconds = step.getIntervalMinutes() * 60.0;
		double toMetres = ( english ? 0.0254 : 0.001 ) / seconds;
		double[] rates = { getExcess() * toMetres, ( Double.isNaN( secondExcess ) ? getExcess() : secondExcess ) * toMetres };
		double channelLength = block.getValue( "Channel Length", 0.0 ) * feet();
		double channelSlope = block.getValue( "Channel Slope", 0.0 );
		double channelN = block.getValue( "Channel Manning's n", 0.0 );
		double width = block.getValue( "Channel Width", 0.0 ) * feet();
		double side = block.getValue( "Channel Side Slope", 0.0 );
		boolean channel = channelLength > 0.0 && channelSlope > 0.0 && channelN > 0.0 && ( width > 0.0 || side > 0.0 );
		double[][] collectors = { collector( "Subcollector", area ), collector( "Collector", area ) };
		if ( depths == null )
		{
			depths = new double[2][CELLS];
			areas = new double[CELLS];
			collectorAreas = new double[2][];
			for ( int c = 0; c < 2; c++ )
				collectorAreas[c] = collectors[c] == null ? null : new double[(int)collectors[c][7]];
		}
		double elapsed = 0.0;
		double outflow = 0.0;
		while ( elapsed < seconds )
		{
			// the sub-step the fastest wave allows
			double dt = seconds - elapsed;
			for ( int p = 0; p < 2; p++ )
			{
				if ( planes[p] == null )
					continue;
				double alpha = Math.sqrt( planes[p][1] ) / planes[p][2];
				double deepest = rates[p] * dt;
				for ( double h : depths[p] )
					deepest = Math.max( deepest, h + rates[p] * dt );
				double celerity = 5.0 / 3.0 * alpha * Math.pow( deepest, 2.0 / 3.0 );
				if ( celerity > 0.0 )
					dt = Math.min( dt, 0.5 * planes[p][0] / CELLS / celerity );
			}
			double lateral = 0.0;
			for ( int p = 0; p < 2; p++ )
			{
				if ( planes[p] == null )
					continue;
				double alpha = Math.sqrt( planes[p][1] ) / planes[p][2];
				double dx = planes[p][0] / CELLS;
				double[] h = depths[p];
				double upstream = 0.0;
				double[] q = new double[CELLS];
				for ( int j = 0; j < CELLS; j++ )
					q[j] = alpha * Math.pow( h[j], 5.0 / 3.0 );
				for ( int j = 0; j < CELLS; j++ )
				{
					h[j] = Math.max( h[j] + dt * ( rates[p] - ( q[j] - upstream ) / dx ), 0.0 );
					upstream = q[j];
				}
				// outflow per unit width times the plane's width along the channel
				double planeWidth = planes[p][3] * area / planes[p][0];
				lateral += alpha * Math.pow( h[CELLS - 1], 5.0 / 3.0 ) * planeWidth;
			}
			// the planes drain into the subcollectors, these into the collectors, these into the
			// channel: each collector of its kind drains its area, a share of the subbasin's
			for ( int c = 0; c < 2; c++ )
			{
				double[] k = collectors[c];
				if ( k == null || collectorAreas[c] == null || collectorAreas[c].length != (int)k[7] )
					continue;
				double count = k[8];
				lateral = count * route( collectorAreas[c], k[0], lateral / count / k[0], dt,
					a -> sectionFlow( a, (int)k[6], k[4], k[5], k[1], k[2] ) );
			}
			if ( channel )
			{
				lateral = route( areas, channelLength, lateral / channelLength, dt,
					a -> channelFlow( a, width, side, channelSlope, channelN ) );
				outflow = lateral;
			}
			else
			{
				outflow = lateral;
			}
			elapsed += dt;
		}
		double flow = english ? outflow / 0.028316846592 : outflow;
		getRecorder().record( step, flow );
		return 0;
	}

	/**
	 * Routes the channel's cells over the period by the kinematic wave (dA/dt + dQ/dx = q lateral),
	 * in sub-steps the Courant number keeps below one half; gives the outflow at its end.
	 */
	private static double route( double[] cells, double length, double lateralPerLength, double dt,
		DoubleUnaryOperator flowOf )
	{
		int n = cells.length;
		double dx = length / n;
		double limit = dt;
		double[] flow = new double[n];
		for ( int j = 0; j < n; j++ )
		{
			flow[j] = flowOf.applyAsDouble( cells[j] );
			if ( cells[j] > 0.0 && flow[j] > 0.0 )
				limit = Math.min( limit, 0.5 * dx / ( 5.0 / 3.0 * flow[j] / cells[j] ) );
		}
		int parts = (int)Math.ceil( dt / limit - 1e-9 );
		double dtc = dt / parts;
		for ( int k = 0; k < parts; k++ )
		{
			double upstream = 0.0;
			for ( int j = 0; j < n; j++ )
				flow[j] = flowOf.applyAsDouble( cells[j] );
			for ( int j = 0; j < n; j++ )
			{
				cells[j] = Math.max( cells[j] + dtc * ( lateralPerLength - ( flow[j] - upstream ) / dx ), 0.0 );
				upstream = flow[j];
			}
		}
		return flowOf.applyAsDouble( cells[n - 1] );
	}

	/**
	 * The collector of the name when its tab marked it used and gave its length, slope, Manning's
	 * n, drained area and the dimension of its shape: { length (M), slope, n, drained area (M2),
	 * width or diameter (M), side slope, shape, reaches, number of such collectors in the subbasin
	 * (its area over the drained one, at least one) }; null otherwise.
	 */
	private double[] collector( String name, double subbasinArea )
	{
		if ( !"Yes".equalsIgnoreCase( block.getText( name + " Used" ) ) )
			return null;
		boolean english = getBasinLink().getUnitSystem() == 1;
		double length = block.getValue( name + " Length", 0.0 ) * feet();
		double slope = block.getValue( name + " Slope", 0.0 );
		double n = block.getValue( name + " Manning's n", 0.0 );
		double drained = block.getValue( name + " Area", 0.0 ) * ( english ? 2589988.11 : 1.0e6 );
		double width = block.getValue( name + " Width", 0.0 ) * feet();
		double side = block.getValue( name + " Side Slope", 0.0 );
		int reaches = (int)Math.max( 2.0, block.getValue( name + " Reaches", 5.0 ) );
		CrossSectionShape shape = new BasinElement( block, name,
			getBasinLink().getUnitSystem() ).shape();
		boolean sized = switch ( shape )
		{
			case TRIANGLE -> side > 0.0;
			case TRAPEZOID -> width > 0.0 || side > 0.0;
			case CIRCULAR, RECTANGLE, DEEP -> width > 0.0;
			default -> false;
		};
		if ( !( length > 0.0 ) || !( slope > 0.0 ) || !( n > 0.0 ) || !( drained > 0.0 ) || !sized )
			return null;
		return new double[] { length, slope, n, drained, width, side, shape.ordinal(), reaches,
			Math.max( 1.0, subbasinArea / drained ) };
	}

	/**
	 * Manning's flow Q = (S^0.5 / n) A R^(2/3) of a section of the shape holding the area: a
	 * trapezoid, rectangle (deep: the same) or triangle by its depth from the area, a circular
	 * pipe by the angle its water surface subtends (A = D^2 / 8 (t - sin t), P = D t / 2), full
	 * at most.
	 */
	private static double sectionFlow( double area, int shapeOrdinal, double width, double side, double slope, double n )
	{
		CrossSectionShape shape = CrossSectionShape.values()[shapeOrdinal];
		if ( area <= 0.0 )
			return 0.0;
		switch ( shape )
		{
			case CIRCULAR:
			{
				double full = Math.PI * width * width / 4.0;
				double a = Math.min( area, full );
				double low = 0.0;
				double high = 2.0 * Math.PI;
				for ( int i = 0; i < 60; i++ )
				{
					double mid = 0.5 * ( low + high );
					if ( width * width / 8.0 * ( mid - Math.sin( mid ) ) < a )
						low = mid;
					else
						high = mid;
				}
				double perimeter = width * 0.5 * ( low + high ) / 2.0;
				return Math.sqrt( slope ) / n * a * Math.pow( a / perimeter, 2.0 / 3.0 );
			}
			case TRIANGLE:
				return channelFlow( area, 0.0, side, slope, n );
			case RECTANGLE:
			case DEEP:
				return channelFlow( area, width, 0.0, slope, n );
			default:
				return channelFlow( area, width, side, slope, n );
		}
	}

	/** Manning's flow of a trapezoid holding the area: depth from A = (b + z y) y. */
	private static double channelFlow( double area, double width, double side, double slope, double n )
	{
		if ( area <= 0.0 )
			return 0.0;
		double depth = side > 0.0 ? ( -width + Math.sqrt( width * width + 4.0 * side * area ) ) / ( 2.0 * side ) : area / width;
		double perimeter = width + 2.0 * depth * Math.sqrt( 1.0 + side * side );
		return Math.sqrt( slope ) / n * area * Math.pow( area / perimeter, 2.0 / 3.0 );
	}

	/** The planes and channels route by kinematic wave. */
	@Override
	public boolean isKinematic()
	{
		return true;
	}
}
