/*
 * A small replacement of an outside library class (hec.map.WorldPt), written from the project's
 * own calls: a point in map (world) coordinates.
 */
package hec.map;

public class WorldPt {

    public double x;
    public double y;

    public WorldPt(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
