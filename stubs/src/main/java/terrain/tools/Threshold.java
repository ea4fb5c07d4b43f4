/*
 * Replacement for the terrain program "threshold" that hms.terrain.TerrainData runs through
 * mpiexec; written for this project from that call:
 * threshold -ssa <accumulation.tif> -src <streams.tif> -thresh <cells>.
 * Marks the stream cells: 1 where the accumulated value reaches the threshold, 0 elsewhere.
 */
package terrain.tools;

import java.util.Map;

public final class Threshold {

    private Threshold() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = Raster.options(args);
        Raster ssa = Raster.read(Raster.required(options, "-ssa"));
        double threshold = Double.parseDouble(Raster.required(options, "-thresh"));
        streams(ssa, threshold).write(Raster.required(options, "-src"), Raster.INT16, D8.NO_DIRECTION);
    }

    static Raster streams(Raster ssa, double threshold) {
        Raster src = Raster.like(ssa);
        for (int i = 0; i < ssa.values.length; i++) {
            src.empty[i] = ssa.empty[i];
            src.values[i] = ssa.values[i] >= threshold ? 1f : 0f;
        }
        return src;
    }
}
