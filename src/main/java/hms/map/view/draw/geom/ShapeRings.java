package hms.map.view.draw.geom;

import hms.core.GeometryConverter;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * The rings of a shape as lists of points: each polygon gives its exterior ring and then its
 * holes, each line its own path; the lists may be changed by the caller.
 */
public final class ShapeRings {

	private ShapeRings() {
	}

	public static List toRings(Geometry geometry) {
		List<List<Point2D>> rings = new ArrayList<>();
		for (Object ring : GeometryConverter.splitIntoRings(geometry)) {
			List<Point2D> points = new ArrayList<>();
			for (Coordinate c : ((Geometry) ring).getCoordinates()) {
				points.add(GeometryConverter.toPoint2D(c));
			}
			rings.add(points);
		}
		return rings;
	}
}
