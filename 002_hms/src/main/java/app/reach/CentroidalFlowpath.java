/*
 * Wraps the centroidal flowpath line and the name of its length unit, and derives its length and
 * slope on demand. The unit name is resolved through SpatialReferenceUtils on each call.
 */
package app.reach;

import static java.lang.Math.abs;

import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import hms.core.spatial.SpatialReferenceUtils;

public class CentroidalFlowpath {

	private static final Logger logger = Logger.getLogger( CentroidalFlowpath.class.getName() );

	private final Geometry      flowpath;
	/**
	 * Unit name, not a Unit object; both getters convert it.
	 */
	private final String        units;


	CentroidalFlowpath( CentroidalFlowpathBuilder builder ) {
		this.flowpath = builder.flowpath;
		this.units = builder.units;
	}

	public static CentroidalFlowpathBuilder builder() {
		return new CentroidalFlowpathBuilder();
	}

	public Geometry getFlowpath() {
		return flowpath;
	}

	/**
	 * Length is measured in the flowpath's coordinate units.
	 */
	public CentroidalFlowpathLength getFlowpathLength() {

		Unit unit = SpatialReferenceUtils.toUnit( units );
		return CentroidalFlowpathLength.of( flowpath.getLength(), unit );
	}

	/**
	 * Slope uses only the z values of the first and last vertices; interior vertices do not affect
	 * it. Example: z of 120 and 95 over a length of 500 gives 0.05.
	 */
	public CentroidalFlowpathSlope getFlowpathSlope() {

		// Flowpath slope: elevation difference of the end points over the length
		Coordinate[] coordinates = flowpath.getCoordinates();
		Coordinate first = coordinates[ 0 ];
		Coordinate last = coordinates[ coordinates.length-1 ];

		double length = flowpath.getLength();

		double slope = abs( last.getZ() - first.getZ() ) / length;

		Unit unit = SpatialReferenceUtils.toUnit( units );
		// A unit divided by itself is a dimensionless unit for the slope.
		Unit dimensionless = unit.divide( unit ).asType( Dimensionless.class );

		// Division by zero on doubles gives NaN instead of throwing, so this check after the
		// division still replaces that result with 0.
		if( length == 0.0 ) {
			return CentroidalFlowpathSlope.of( 0.0, dimensionless );
		}

		return CentroidalFlowpathSlope.of( slope, dimensionless );
	}

} // end of CentroidalFlowpath class
