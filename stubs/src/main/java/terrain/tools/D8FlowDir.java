/*
 * Replacement for the terrain program "d8flowdir" that hms.terrain.TerrainData runs through
 * mpiexec; written for this project from that call:
 * d8flowdir -fel <filled.tif> -p <direction.tif> -sd8 <slope.tif>.
 * Each cell flows to the neighbour of steepest descent (codes 1 to 8 counterclockwise from east);
 * a border cell with no lower neighbour flows out of the grid, and cells on flats flow along the
 * shortest way over the flat to a cell that already drains. -sd8 gets the drop per unit length
 * along the chosen direction (0 on flats).
 */
package terrain.tools;

import java.util.ArrayDeque;
import java.util.Map;

public final class D8FlowDir {

    private D8FlowDir() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Raster.options(args);
        Raster fel = Raster.read(Raster.required(options, "-fel"));
        Raster slope = Raster.like(fel);
        Raster direction = directions(fel, slope);
        direction.write(Raster.required(options, "-p"), Raster.INT16, D8.NO_DIRECTION);
        String slopePath = options.get("-sd8");
        if (slopePath != null && !slopePath.isEmpty()) {
            slope.write(slopePath, Raster.FLOAT32, -1f);
        }
    }

    /** Direction codes of fel; slope (same grid) receives the slopes. */
    static Raster directions(Raster fel, Raster slope) {
        int size = fel.values.length;
        Raster direction = Raster.like(fel);
        ArrayDeque<Integer> draining = new ArrayDeque<>();
        for (int i = 0; i < size; i++) {
            direction.empty[i] = true;
            slope.empty[i] = true;
            if (fel.empty[i]) {
                continue;
            }
            int best = 0;
            double steepest = 0;
            for (int code = 1; code <= 8; code++) {
                int next = D8.target(fel, i, code);
                if (next < 0 || fel.empty[next]) {
                    continue;
                }
                double drop = (fel.values[i] - fel.values[next]) / D8.length(fel, code);
                if (drop > steepest) {
                    steepest = drop;
                    best = code;
                }
            }
            if (best == 0 && fel.isOnEdge(i)) {
                // Border cell without a lower neighbour: it drains out of the grid.
                for (int code = 1; code <= 8 && best == 0; code++) {
                    int next = D8.target(fel, i, code);
                    if (next < 0 || fel.empty[next]) {
                        best = code;
                    }
                }
            }
            if (best != 0) {
                direction.values[i] = best;
                direction.empty[i] = false;
                slope.values[i] = (float) steepest;
                slope.empty[i] = false;
                draining.add(i);
            }
        }
        // Flats: spread outwards from the draining cells over cells of equal elevation.
        while (!draining.isEmpty()) {
            int cell = draining.poll();
            for (int code = 1; code <= 8; code++) {
                int next = D8.target(fel, cell, code);
                if (next < 0 || fel.empty[next] || !direction.empty[next]
                        || fel.values[next] != fel.values[cell]) {
                    continue;
                }
                direction.values[next] = D8.opposite(code);
                direction.empty[next] = false;
                slope.values[next] = 0f;
                slope.empty[next] = false;
                draining.add(next);
            }
        }
        return direction;
    }
}
