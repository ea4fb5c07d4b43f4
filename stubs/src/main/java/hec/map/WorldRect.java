/*
 * A small replacement of an outside library class (hec.map.WorldRect), written from the project's
 * own calls: a rectangle in map (world) coordinates, with its west, north, east and south edges.
 * A new rectangle is empty (its edges NaN) until grow() takes in a first point.
 */
package hec.map;

public class WorldRect {

    public double w = Double.NaN;
    public double n = Double.NaN;
    public double e = Double.NaN;
    public double s = Double.NaN;

    public WorldRect() {
    }

    /** A rectangle from its west, north, east and south edges. */
    public WorldRect(double w, double n, double e, double s) {
        this.w = w;
        this.n = n;
        this.e = e;
        this.s = s;
    }

    public double width() {
        return e - w;
    }

    public double height() {
        return n - s;
    }

    /** Widens the rectangle just enough to hold the point; an empty one becomes the point. */
    public void grow(WorldPt pt) {
        if (Double.isNaN(w) || Double.isNaN(n) || Double.isNaN(e) || Double.isNaN(s)) {
            w = pt.x;
            e = pt.x;
            n = pt.y;
            s = pt.y;
            return;
        }
        w = Math.min(w, pt.x);
        e = Math.max(e, pt.x);
        s = Math.min(s, pt.y);
        n = Math.max(n, pt.y);
    }

    public double getMinX() {
        return Math.min(w, e);
    }

    public double getMaxX() {
        return Math.max(w, e);
    }

    public double getMinY() {
        return Math.min(s, n);
    }

    public double getMaxY() {
        return Math.max(s, n);
    }

    /** Sets the edges: west, north, east and south, as given. */
    public void setBounds(double w, double n, double e, double s) {
        this.w = w;
        this.n = n;
        this.e = e;
        this.s = s;
    }

    public WorldPt getCenterPoint() {
        return new WorldPt((w + e) / 2.0, (n + s) / 2.0);
    }

    @Override
    public String toString() {
        return "[w=" + w + ", n=" + n + ", e=" + e + ", s=" + s + "]";
    }
}
