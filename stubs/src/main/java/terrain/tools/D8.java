/*
 * Replacement support for the terrain programs that hms.terrain.TerrainData runs through mpiexec;
 * written for this project. D8 direction codes 1 to 8 run counterclockwise from east (the codes
 * 002's hms.a.e.flow.FlowAccumulator reads), rows stored north first.
 */
package terrain.tools;

final class D8 {

    /** Row step of codes 1..8 (index 0 unused). */
    static final int[] ROW = {0, 0, -1, -1, -1, 0, 1, 1, 1};
    /** Column step of codes 1..8 (index 0 unused). */
    static final int[] COLUMN = {0, 1, 1, 0, -1, -1, -1, 0, 1};

    /** No-data value of direction grids. */
    static final float NO_DIRECTION = -32768f;

    private D8() {
    }

    /** Index of the cell that code points to, or -1 when it leaves the grid. */
    static int target(Raster raster, int index, int code) {
        int r = index / raster.columns + ROW[code];
        int c = index % raster.columns + COLUMN[code];
        if (r < 0 || c < 0 || r >= raster.rows || c >= raster.columns) {
            return -1;
        }
        return r * raster.columns + c;
    }

    /** Length of one step in direction code. */
    static double length(Raster raster, int code) {
        double dx = raster.cellWidth() * Math.abs(COLUMN[code]);
        double dy = raster.cellHeight() * Math.abs(ROW[code]);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** The code pointing the other way. */
    static int opposite(int code) {
        return (code + 3) % 8 + 1;
    }
}
