package hms.terrain.interpolation;

import org.locationtech.jts.geom.Coordinate;

/**
 * The gage points that values are interpolated from, in the order they were given.
 */
public class PointSet {

    private final PointSetBuilder[] points;

    public PointSet(PointSetBuilder[] points) {
        this.points = points.clone();
    }

    public int size() {
        return points.length;
    }

    public Coordinate getCoordinate(int index) {
        return points[index].getCoordinate();
    }
}
