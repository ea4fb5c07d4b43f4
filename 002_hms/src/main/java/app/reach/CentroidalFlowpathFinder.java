package app.reach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

/**
 * <p>
 *     Cuts the longest flowpath at the point closest to a centroid.
 * </p>
 */
public class CentroidalFlowpathFinder {

	private final LongestFlowpath basin;
	private final Geometry        centroid;


	CentroidalFlowpathFinder( CentroidalFlowpathFinderBuilder builder ) {

		this.basin = builder.basin;
		this.centroid = builder.centroid;
	}

	public static CentroidalFlowpathFinderBuilder builder() {
		return new CentroidalFlowpathFinderBuilder();
	}

	/**
	 * <p>
	 *     The part of the oriented longest flowpath from its first vertex to the
	 *     point on the flowpath closest to the centroid.
	 * </p>
	 */
	public CentroidalFlowpath computeFlowpath() {

		// The longest flowpath oriented to the outlet
		Geometry orientedFlowpath = basin.orientToOutlet().getGeometry();

		/*
		 * Find the point on the flowpath closest to the centroid, starting with the first vertex.
		 */
		GeometryFactory factory = new GeometryFactory();
		Coordinate[] flowlines = orientedFlowpath.getCoordinates();
		// The first vertex is the fallback result, so the flowpath needs at least one vertex.
		Coordinate closestPoint = Arrays.stream( flowlines )
										.map( factory::createPoint )
										.toArray( Point[]::new )[ 0 ]
										.getCoordinate();

		// The distance starts at the maximum value, so the first segment always becomes the
		// candidate.
		double distance = Double.MAX_VALUE;

		int pointCount = flowlines.length;
		int closestIndex = 0;

		for( int i=0; i<pointCount-1; ++i ) {

			// Find the closest point on the segment
			LineSegment segment = new LineSegment( flowlines[ i ], flowlines[ i+1 ] );
			Coordinate nearestPoint = segment.closestPoint( centroid.getCoordinate() );

			// Verify that this point is closer than any other point encountered.
			double newDistance = nearestPoint.distance( centroid.getCoordinate() );
			// Strict less-than keeps the earliest segment on ties, so the cut falls nearest the
			// start of the path.
			if( newDistance < distance ) {

				// Update the closest point
				distance = newDistance;
				closestPoint = nearestPoint;

				// Interpolate z value for this point and set it
				double fraction = segment.projectionFactor( closestPoint );
				// projectionFactor is 0 at p0 and 1 at p1. E.g. 0.25 between z 100 and 120 gives
				// 105.
				closestPoint.setZ( segment.p0.getZ() + ( ( segment.p1.getZ() - segment.p0.getZ() ) * fraction ) );

				// Update index for later use to split Geometry
				closestIndex = i;
			}
		}

		// The centroidal Flowpath runs from the start of the oriented Flowpath
		//  to the found closest point.
		List<Coordinate> points = new ArrayList<>( Arrays.asList( flowlines ).subList( 0, closestIndex+1 ) );
		// Vertices 0 to closestIndex are kept, then the cut point, so the line ends at the point
		// nearest the centroid.
		points.add( closestPoint );
		LineString flowpath = factory.createLineString( points.toArray( new Coordinate[ 0 ] ) );

		// Flowpath length and slope will be calculated on demand.
		return CentroidalFlowpath.builder()
								.setFlowpath( flowpath )
								.setUnits( basin.getLengthUnits() )
								.build();
	}


}
