package app.reach;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineSegment;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

/**
 * Produces the part of the basin's longest flowpath, oriented to the outlet, that lies between 10%
 * and 85% of its length.
 */
public class FlowpathSegmentExtractor {

	private final LongestFlowpath basin;

	FlowpathSegmentExtractor( FlowpathSegmentExtractorBuilder builder ) {
		this.basin = builder.basin;
	}

	public static FlowpathSegmentExtractorBuilder builder() {
		return new FlowpathSegmentExtractorBuilder();
	}

	/**
	 * Trim the Flowpath to the part between 10% and 85% of its length
	 */
	public Flowpath trimFlowpath() {

		// Orienting first makes the 10% and 85% marks count from the same end on every call.
		Geometry orientedFlowpath = basin.orientToOutlet().getGeometry();
		double flowpathLength = orientedFlowpath.getLength();

		GeometryFactory factory = new GeometryFactory();

		/*
		 * Keep the part of the flowpath between 10% and 85% of its length.
		 */
		Coordinate[] coordinates = orientedFlowpath.getCoordinates();
		List newPath = new ArrayList();

		// E.g. a 1000-unit path gives startDistance 100 and maxDistance 850.
		double startDistance = 0.1 * flowpathLength;
		double currentDistance = 0;
		double accumulation = 0;
		double maxDistance = 0.85 * flowpathLength;

		int pointCount = coordinates.length;
		for( int i=0; i<pointCount-1; ++i ) {

			LineSegment segment = new LineSegment( coordinates[ i ], coordinates[ i+1 ] );
			double linkLength = segment.getLength();
			accumulation += linkLength;

			// The segment that crosses the start mark adds an interpolated vertex at the mark,
			// with z interpolated linearly along the segment.
			if( currentDistance <= startDistance && accumulation > startDistance ) {

				// new point on segment at start distance
				double residual = startDistance - currentDistance;
				// This is the fraction of this segment's length up to the mark. E.g. 40 units into
				// a 50-unit segment gives 0.8.
				double distance = residual / linkLength;

				Coordinate newPoint = segment.pointAlong( distance );
				newPoint.setZ( segment.p0.getZ() + (( segment.p1.getZ() - segment.p0.getZ() ) * distance ) );

				newPath.add( newPoint );

			}
			else if( currentDistance > startDistance && accumulation < maxDistance ) {
				 // A segment that starts past the start mark and ends before the end mark
				 // contributes only its first vertex; its last vertex comes from the next segment.
				 newPath.add( coordinates[ i ] );
			}
			if( currentDistance <= maxDistance && accumulation > maxDistance ) {

				// new point on segment at end distance
				double residual = maxDistance - currentDistance;
				double distance = residual / linkLength;

				Coordinate midPoint = segment.pointAlong( distance );
				midPoint.setZ( segment.p0.getZ() + (( segment.p1.getZ() - segment.p0.getZ() ) * distance ) );

				// The segment that crosses the end mark keeps its first vertex (unless it also
				// crosses the start mark), then adds the interpolated end point, and the loop stops.
				if( currentDistance > startDistance ) {
					newPath.add( coordinates[ i ] );
				}
				newPath.add( midPoint );
				break;

			}

			// This sets the start distance of the next segment. It must come after the branches,
			// which test against this segment's start.
			currentDistance = accumulation;

		}

		// The start and end points are the first and last kept vertices.
		LineString flowpath = factory.createLineString( (Coordinate[])newPath.toArray( new Coordinate[ 0 ] ) );
		Point startPoint = factory.createPoint( (Coordinate)newPath.get( 0 ) );
		Point endPoint = factory.createPoint( (Coordinate)newPath.get( newPath.size()-1 ) );

		// The stored distances are the marks measured along the full path, not along the trimmed
		// line.
		return Flowpath.builder()
						.setFlowpath( flowpath )
						.setUnits( basin.getLengthUnits() )
						.setStartPoint( startPoint )
						.setStartDistance( startDistance )
						.setEndPoint( endPoint )
						.setEndDistance( maxDistance )
						.build();
	}

}
