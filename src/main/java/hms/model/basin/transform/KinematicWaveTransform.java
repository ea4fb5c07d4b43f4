package hms.model.basin.transform;

import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.basin.mesh.TransformMethod;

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
public class KinematicWaveTransform extends UnitGraphTransform
{
	private static final int CELLS = 10;

	private double[][] depths;
	private double[] areas;
	/** The excess of the step on the second plane (after that plane's loss). */
	private double secondExcess = Double.NaN;

	public KinematicWaveTransform( BasinLink ownerLink )
	{
		super( ownerLink, "Plane 1 Length", "Plane 1 Slope", "Plane 1 Roughness", "Plane 1 Percent Area", "Plane 2 Length",
			"Plane 2 Slope", "Plane 2 Roughness", "Plane 2 Percent Area", "Channel Length", "Channel Slope",
			"Channel Manning's n", "Channel Width", "Channel Side Slope" );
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

	/** 1 when the first plane lacks its length, slope or roughness, 0 otherwise. */
	@Override
	public int validate()
	{
		return plane( 1 ) == null ? 1 : 0;
	}

	@Override
	public void reset()
	{
		super.reset();
		depths = null;
		areas = null;
	}

	/** The plane's length (M), slope and roughness and its share of the area; null when not given. */
	private double[] plane( int index )
	{
		String prefix = "Plane " + index + " ";
		double length = block.getValue( prefix + "Length", -1.0 ) * feet();
		double slope = block.getValue( prefix + "Slope", -1.0 );
		double roughness = block.getValue( prefix + "Roughness", -1.0 );
		double share = block.getValue( prefix + "Percent Area", index == 1 ? 100.0 : 0.0 ) / 100.0;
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
		if ( depths == null )
		{
			depths = new double[2][CELLS];
			areas = new double[CELLS];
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
			if ( channel )
			{
				double dx = channelLength / CELLS;
				double limit = dt;
				double[] flow = new double[CELLS];
				for ( int j = 0; j < CELLS; j++ )
				{
					flow[j] = channelFlow( areas[j], width, side, channelSlope, channelN );
					if ( areas[j] > 0.0 )
						limit = Math.min( limit, 0.5 * dx / ( 5.0 / 3.0 * flow[j] / areas[j] ) );
				}
				int parts = (int)Math.ceil( dt / limit - 1e-9 );
				double dtc = dt / parts;
				for ( int k = 0; k < parts; k++ )
				{
					double upstream = 0.0;
					for ( int j = 0; j < CELLS; j++ )
						flow[j] = channelFlow( areas[j], width, side, channelSlope, channelN );
					for ( int j = 0; j < CELLS; j++ )
					{
						areas[j] = Math.max( areas[j] + dtc * ( lateral / channelLength - ( flow[j] - upstream ) / dx ), 0.0 );
						upstream = flow[j];
					}
				}
				outflow = channelFlow( areas[CELLS - 1], width, side, channelSlope, channelN );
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

	/** Manning's flow of a trapezoid holding the area: depth from A = (b + z y) y. */
	private static double channelFlow( double area, double width, double side, double slope, double n )
	{
		if ( area <= 0.0 )
			return 0.0;
		double depth = side > 0.0 ? ( -width + Math.sqrt( width * width + 4.0 * side * area ) ) / ( 2.0 * side ) : area / width;
		double perimeter = width + 2.0 * depth * Math.sqrt( 1.0 + side * side );
		return Math.sqrt( slope ) / n * area * Math.pow( area / perimeter, 2.0 / 3.0 );
	}
}
