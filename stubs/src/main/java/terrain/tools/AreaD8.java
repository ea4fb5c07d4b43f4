/*
 * Replacement for the terrain program "aread8" that hms.terrain.TerrainData runs through mpiexec;
 * written for this project from that call: aread8 -p <direction.tif> -ad8 <accumulation.tif> -nc.
 * The contributing area of each cell in cells: the cell itself plus every cell whose D8 path
 * passes through it. -nc (no edge contamination check) is how it always works here.
 */
package terrain.tools;

import java.util.ArrayDeque;
import java.util.Map;

public final class AreaD8 {

    private AreaD8() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Raster.options(args);
        Raster direction = Raster.read(Raster.required(options, "-p"));
        accumulate(direction).write(Raster.required(options, "-ad8"), Raster.FLOAT32, -1f);
    }

    static Raster accumulate(Raster direction) {
        int size = direction.values.length;
        Raster area = Raster.like(direction);
        int[] downstream = new int[size];
        int[] upstreamCount = new int[size];
        for (int i = 0; i < size; i++) {
            downstream[i] = -1;
            area.empty[i] = direction.empty[i];
            if (direction.empty[i]) {
                continue;
            }
            area.values[i] = 1f;
            int code = Math.round(direction.values[i]);
            if (code >= 1 && code <= 8) {
                int next = D8.target(direction, i, code);
                if (next >= 0 && !direction.empty[next]) {
                    downstream[i] = next;
                    upstreamCount[next]++;
                }
            }
        }
        ArrayDeque<Integer> ready = new ArrayDeque<>();
        for (int i = 0; i < size; i++) {
            if (!direction.empty[i] && upstreamCount[i] == 0) {
                ready.add(i);
            }
        }
        while (!ready.isEmpty()) {
            int cell = ready.poll();
            int next = downstream[cell];
            if (next >= 0) {
                area.values[next] += area.values[cell];
                if (--upstreamCount[next] == 0) {
                    ready.add(next);
                }
            }
        }
        return area;
    }
}
