/*
 * Holds the part of the longest flowpath kept between its 10 and 85 percent marks, its length unit
 * name, and the start and end points with their distances along the full path. Length and slope
 * are computed from the stored line when asked.
 */
package app.reach;

import static java.lang.Math.abs;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;

public class Flowpath {

	private static final Logger logger = Logger.getLogger( Flowpath.class.getName() );

	private final Geometry      flowpath;
	private final String        units;

	private final Geometry      startPoint;
	/**
	 * Distance of the start mark along the full oriented flowpath, not along this trimmed line.
	 */
	private final double        startDistance;

	private final Geometry      endPoint;
	private final double        endDistance;

	Flowpath( FlowpathBuilder builder ) {
		this.flowpath = builder.flowpath;
		this.units = builder.units;
		this.startPoint = builder.startPoint;
		this.startDistance = builder.startDistance;
		this.endPoint = builder.endPoint;
		this.endDistance = builder.endDistance;
	}

	public static FlowpathBuilder builder() {
		return new FlowpathBuilder();
	}

	public Geometry getFlowpath() {
		return flowpath;
	}

	/**
	 * Returns the trimmed line's own length, in the unit resolved from the unit name.
	 */
	public TenEightyFiveFlowpathLength getFlowpathLength() {

		Unit unit = SpatialReferenceUtils.toUnit( units );
		return TenEightyFiveFlowpathLength.of( flowpath.getLength(), unit );
	}

	/**
	 * Slope uses only the z values of the first and last vertices. Example: z of 150 and 110 over
	 * a length of 800 gives 0.05, returned as dimensionless.
	 */
	public TenEightyFiveFlowpathSlope getFlowpathSlope() {

		// Flowpath slope: elevation difference of the end points over the length
		Coordinate[] coordinates = flowpath.getCoordinates();
		Coordinate first = coordinates[ 0 ];
		double slope = abs( coordinates[ coordinates.length-1 ].getZ() - first.getZ() ) / flowpath.getLength();
		Unit unit = SpatialReferenceUtils.toUnit( units );
		return TenEightyFiveFlowpathSlope.of( slope, unit.divide( unit ).asType( Dimensionless.class ) );
	}

} // end of Flowpath class
