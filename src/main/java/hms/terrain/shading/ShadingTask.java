package hms.terrain.shading;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.terrain.ScenarioRunner;

/**
 * Computes the hourly solar shading grids of one day for a terrain and writes them to a GeoTIFF
 * (through ScenarioRunner). The terrain is first averaged to the requested cell size when that is
 * coarser than its own. The terrain's elevations are already in the units of its coordinate
 * system (TerrainData converts them on import), so they are used as they are. Progress events of
 * the computation go to the progress listeners; getResult gives the day computed.
 */
public final class ShadingTask {

    private final ShadingRequest request;
    private final String outputPath;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private Integer result;

    private ShadingTask(Builder builder) {
        this.request = builder.request;
        this.outputPath = builder.outputPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addProgressListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void run() {
        FloatRaster terrain = resample(request.getRaster());
        ScenarioRunner runner = ScenarioRunner.builder()
                .withTerrain(terrain)
                .withForcing(() -> 1.0)
                .withJulianDay(request.getDay())
                .withOutputPath(outputPath)
                .build();
        runner.addListener(changeSupport::firePropertyChange);
        runner.run();
        result = request.getDay();
    }

    /** The day of the year computed (null before run). */
    public Integer getResult() {
        return result;
    }

    /** The raster averaged over blocks of cells to the requested cell size, if that is coarser. */
    private FloatRaster resample(FloatRaster raster) {
        GridDefinition grid = raster.getGrid();
        if (request.getResolution() == null) {
            return raster;
        }
        Unit<Length> unit = SpatialReferenceUtils.getLinearUnit(grid.getCrs());
        double size = request.getResolution().to(unit).getValue().doubleValue();
        int factor = (int) Math.round(size / Math.abs(grid.getDx()));
        if (factor <= 1) {
            return raster;
        }
        int nx = (grid.getNx() + factor - 1) / factor;
        int ny = (grid.getNy() + factor - 1) / factor;
        float noData = raster.getNoDataValue();
        float[] source = raster.getBand(1);
        float[] sum = new float[nx * ny];
        int[] count = new int[nx * ny];
        for (int row = 0; row < grid.getNy(); row++) {
            for (int column = 0; column < grid.getNx(); column++) {
                float value = source[row * grid.getNx() + column];
                if (Float.isNaN(value) || value == noData) {
                    continue;
                }
                int target = (row / factor) * nx + column / factor;
                sum[target] += value;
                count[target]++;
            }
        }
        float[] data = new float[nx * ny];
        Arrays.fill(data, noData);
        for (int i = 0; i < data.length; i++) {
            if (count[i] > 0) {
                data[i] = sum[i] / count[i];
            }
        }
        GridDefinition coarse = GridDefinition.builder()
                .setOriginX(grid.getOriginX())
                .setOriginY(grid.getOriginY())
                .setDx(grid.getDx() * factor)
                .setDy(grid.getDy() * factor)
                .setNx(nx)
                .setNy(ny)
                .setCrs(grid.getCrs())
                .build();
        return FloatRaster.builder().setGrid(coarse).setBands(1).setData(data).setNoData(noData).build();
    }

    public static final class Builder {
        private ShadingRequest request;
        private String outputPath;

        public Builder setRequest(ShadingRequest request) {
            this.request = request;
            return this;
        }

        public Builder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public ShadingTask build() {
            if (request == null) {
                throw new IllegalArgumentException("Shading request must be provided");
            }
            if (outputPath == null) {
                throw new IllegalArgumentException("Output path must be provided");
            }
            return new ShadingTask(this);
        }
    }
}
