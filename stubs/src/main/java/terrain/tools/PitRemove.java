/*
 * Replacement for the terrain program "pitremove" that hms.terrain.TerrainData runs through
 * mpiexec; written for this project from that call: pitremove -z <elevation.tif> -fel <filled.tif>.
 * Fills every pit and depression of the elevation grid up to its spill level (priority flood from
 * the grid border and the no-data cells), so that every cell drains to the border.
 */
package terrain.tools;

import java.util.Map;
import java.util.PriorityQueue;

public final class PitRemove {

    private PitRemove() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Raster.options(args);
        Raster dem = Raster.read(Raster.required(options, "-z"));
        fill(dem);
        dem.write(Raster.required(options, "-fel"), Raster.FLOAT32, -Float.MAX_VALUE);
    }

    /** Raises the values of dem in place to the lowest level from which each cell can drain. */
    static void fill(Raster dem) {
        int size = dem.values.length;
        boolean[] done = new boolean[size];
        PriorityQueue<long[]> open = new PriorityQueue<>(
                (a, b) -> Float.compare(dem.values[(int) a[0]], dem.values[(int) b[0]]) != 0
                        ? Float.compare(dem.values[(int) a[0]], dem.values[(int) b[0]])
                        : Long.compare(a[1], b[1]));
        long order = 0;
        for (int i = 0; i < size; i++) {
            if (!dem.empty[i] && dem.isOnEdge(i)) {
                done[i] = true;
                open.add(new long[] {i, order++});
            }
        }
        while (!open.isEmpty()) {
            int cell = (int) open.poll()[0];
            for (int code = 1; code <= 8; code++) {
                int next = D8.target(dem, cell, code);
                if (next < 0 || done[next] || dem.empty[next]) {
                    continue;
                }
                done[next] = true;
                if (dem.values[next] < dem.values[cell]) {
                    dem.values[next] = dem.values[cell];
                }
                open.add(new long[] {next, order++});
            }
        }
    }
}
