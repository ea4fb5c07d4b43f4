/*
 * Holds a ring of vertices with a scale factor and a cached signed area, and can reverse the
 * vertices so the ring runs counter-clockwise.
 */
package hms.model.met.frequency;

import hms.terrain.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The PolygonRing class encapsulates a simple ring (bounding linear polygon).
 *
 */
class PolygonRing {
	List<Vertex>	coordinates;
	double 				scale;
	/**
	 * Zero or less means the area must be computed again; setting new coordinates resets it to 0.
	 */
	double				cachedArea;

	PolygonRing() {
	}

	@SuppressWarnings("boxing")
	PolygonRing(PolygonRing ref) {
		// Copies each vertex into a new list, so the copy does not share vertex objects with the
		// source, and leaves the area to be computed again.
		coordinates = new ArrayList<>();
		for (Vertex pt : ref.getCoordinates()) {
			coordinates.add(new Vertex(pt.getX(), pt.getY()));
		}
		scale = ref.getScale();
		cachedArea = 0d;
	}

	List<Vertex>	getCoordinates() {
		return coordinates;
	}

	void	setCoordinates(List<Vertex> coords) {
		coordinates = coords;
		cachedArea = 0;
	}

	double	getScale() {
		return scale;
	}

	void	setScale(double s) {
		scale = s;
	}

	/**
	 * Return the area of the polygonal ring.  If the result is negative,
	 * then the vertices are defined in clockwise order.
	 * Compute the signed area of the bounding polygon using the shoelace
	 * method.
	 *
	 * @return Signed area
	 */
	double	getSignedArea() {
		// A stored area of zero or less fails this test, so a clockwise ring's negative area is
		// recomputed on every call until orientCounterClockwise stores the positive value.
		if (cachedArea <= 0d) {
			// For the square (0,0), (1,0), (1,1), (0,1) the terms add up to 1, so
			// counter-clockwise order gives a positive area.
			double area = 0;
			List<Vertex> pt = getCoordinates();
			int count = pt.size();
			// Fewer than three vertices give 0 without storing anything.
			if (count < 3) {
				return 0;
			}
			Vertex		pt0 = pt.get(count-1);
			for (int i = 0; i < count; i++) {
				Vertex	pt1 = pt.get(i);
				area += (pt0.getY() + pt1.getY()) * (pt0.getX() - pt1.getX()) / 2d;
				pt0 = pt1;
			}
			cachedArea = area;
		}
		return cachedArea;
	}

	void	setCachedArea(double value) {
		cachedArea = value;
	}

	/**
	 * Re-order the bounding polygon points if required to define the polygon in
	 * counter-clockwise order.
	 */
	void	orientCounterClockwise() {
		double area = getSignedArea();
		if (area < 0) {
			Collections.reverse(getCoordinates());
			setCachedArea(-area);
		}
	}
}
