/*
 * A small replacement of an outside library class (hec.map.LocalRect), written from the project's
 * own calls: a rectangle of pixel or cell positions, left, top, right and bottom, all inclusive.
 * width() and height() are the differences of the edges, so a rectangle of width 9 spans 10
 * columns.
 */
package hec.map;

public class LocalRect {

    public int l;
    public int t;
    public int r;
    public int b;

    public LocalRect() {
    }

    public void init(int left, int top, int right, int bottom) {
        l = left;
        t = top;
        r = right;
        b = bottom;
    }

    public int width() {
        return r - l;
    }

    public int height() {
        return b - t;
    }

    /** True when the two rectangles share at least one position. */
    public boolean intersects(LocalRect other) {
        return l <= other.r && other.l <= r && t <= other.b && other.t <= b;
    }

    @Override
    public String toString() {
        return "[l=" + l + ", t=" + t + ", r=" + r + ", b=" + b + "]";
    }
}
