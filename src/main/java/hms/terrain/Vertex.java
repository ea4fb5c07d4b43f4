package hms.terrain;

import java.util.ArrayList;
import java.util.List;

/**
 * A point of a polygon ring, x and y in the ring's coordinate system.
 */
public final class Vertex {

    private final double x;
    private final double y;

    public Vertex(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** One vertex per row of {x, y} pairs, in order. */
    public static List<Vertex> listOf(double[][] points) {
        List<Vertex> vertices = new ArrayList<>(points.length);
        for (double[] point : points) {
            vertices.add(new Vertex(point[0], point[1]));
        }
        return vertices;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
