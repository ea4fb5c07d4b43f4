// Replacement of an outside class (mil.army.usace.hec.vortex.io.ImportableUnit), written from the
// project's own calls (hms.model.forecast.ForecastImportJob): imports one NetCDF variable into
// grid records of the store. GDAL's netCDF driver reads the variable, GDAL's warp resamples each
// grid onto the target grid, and hec.heclib.grid writes the records.
package mil.army.usace.hec.vortex.io;

import com.sun.jna.Pointer;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;

/**
 * One variable to import. Geo options (all text): minX, maxX, minY, maxY, envWkt (the area to
 * cover, in the system envWkt names), targetWkt, targetCellSize and resamplingMethod (a gdalwarp
 * method such as "Bilinear").
 * <p>
 * Each grid of the variable becomes one record /SHG//parameter/start/end// (an INST-VAL one
 * /SHG//parameter/time///, time the grid's time), the same series
 * whichever file it comes from (the caller joins the sources of a variable in one store), where
 * the time window ends at the grid's time and starts at the time of the grid before (the first
 * grid takes the length of the next window; a single grid covers one hour). Rates per second
 * (kg m-2 s-1, mm/s) become depths in MM over the window (PER-CUM, parameter PRECIPITATION),
 * accumulated kg m-2 or mm become MM (PER-CUM, PRECIPITATION), kelvin becomes DEG C (INST-VAL,
 * TEMPERATURE); other units are kept (INST-VAL, the variable's name in capitals).
 */
public class ImportableUnit {

    private static final double MISSING = -Float.MAX_VALUE;
    private static final LocalDate BASE_DAY = LocalDate.of(1899, 12, 31);

    private final DataReader reader;
    private final Map<String, String> geoOptions;
    private final Path destination;

    private ImportableUnit(Builder builder) {
        this.reader = builder.reader;
        this.geoOptions = builder.geoOptions;
        this.destination = builder.destination;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Reads, resamples and stores every grid of the variable. */
    public void process() {
        List<LocalDateTime> times = reader.times();
        String units = reader.units();
        Kind kind = Kind.of(units, reader.getVariable());

        double cell = Double.parseDouble(geoOptions.get("targetCellSize"));
        String targetWkt = geoOptions.get("targetWkt");
        double[] extent = targetExtent(cell, targetWkt);

        Dataset source = gdal.Open(reader.sourceName());
        if (source == null) {
            throw new IllegalStateException("Cannot open variable " + reader.getVariable() + " of " + reader.getPath());
        }
        Vector<String> options = new Vector<>();
        options.add("-of");
        options.add("MEM");
        options.add("-ot");
        options.add("Float32");
        if (source.GetProjection() == null || source.GetProjection().isEmpty()) {
            // CF files on a latitude-longitude grid often carry no coordinate system of their own.
            options.add("-s_srs");
            options.add("EPSG:4326");
        }
        options.add("-t_srs");
        options.add(targetWkt);
        options.add("-te");
        for (double v : extent) {
            options.add(Double.toString(v));
        }
        options.add("-tr");
        options.add(Double.toString(cell));
        options.add(Double.toString(cell));
        options.add("-r");
        options.add(geoOptions.getOrDefault("resamplingMethod", "Bilinear").toLowerCase(Locale.ROOT));
        options.add("-dstnodata");
        options.add(Double.toString(MISSING));
        Dataset warped = gdal.Warp("", new Dataset[] {source}, new WarpOptions(options));
        if (warped == null) {
            source.delete();
            throw new IllegalStateException("Cannot resample " + reader.getVariable() + " of " + reader.getPath());
        }
        try {
            int nx = warped.GetRasterXSize();
            int ny = warped.GetRasterYSize();
            String file = destination.toString();
            int bands = Math.min(warped.GetRasterCount(), times.size());
            for (int b = 0; b < bands; b++) {
                LocalDateTime end = times.get(b);
                Duration window;
                if (b > 0) {
                    window = Duration.between(times.get(b - 1), end);
                }
                else if (times.size() > 1) {
                    window = Duration.between(end, times.get(1));
                }
                else {
                    window = Duration.ofHours(1);
                }
                LocalDateTime start = end.minus(window);

                float[] topDown = new float[nx * ny];
                Band band = warped.GetRasterBand(b + 1);
                band.ReadRaster(0, 0, nx, ny, topDown);
                // The store keeps rows from the south up; GDAL gives them from the north down.
                float[] data = new float[nx * ny];
                for (int row = 0; row < ny; row++) {
                    for (int col = 0; col < nx; col++) {
                        float v = topDown[(ny - 1 - row) * nx + col];
                        data[row * nx + col] = Float.isNaN(v) || v <= MISSING ? (float) MISSING : kind.convert(v, window);
                    }
                }

                GridInfo info = gridInfo(targetWkt);
                info.setCellInfo((int) Math.round(extent[0] / cell), (int) Math.round(extent[1] / cell), nx, ny, (float) cell);
                info.setDataUnits(kind.units(units));
                info.setDataType(code(kind.type));
                HecTime startTime = hecTime(start);
                HecTime endTime = hecTime(end);
                info.setGridTimes(startTime, endTime);

                GriddedData grids = new GriddedData();
                grids.setDSSFileName(file);
                grids.setPathname("/SHG//" + kind.parameter(reader.getVariable()) + "////");
                if (kind.type == DssDataType.INST_VAL) {
                    // an instant's grid is read by its time alone: D part the grid's time, E part blank
                    grids.setGridTime(endTime);
                }
                else {
                    grids.setGriddedTimeWindow(startTime, endTime);
                }
                int status = grids.storeGriddedData(info, data);
                grids.done();
                if (status != 0) {
                    throw new IllegalStateException("Cannot write grid " + grids.pathname() + " to " + file);
                }
            }
        }
        finally {
            warped.delete();
            source.delete();
        }
    }

    // The SHG gets an Albers header; any other target system is carried as its WKT.
    private static GridInfo gridInfo(String targetWkt) {
        AlbersInfo albers = new AlbersInfo();
        if (albers.getSpatialReferenceSystem().equals(targetWkt)) {
            return albers;
        }
        SpecifiedGridInfo specified = new SpecifiedGridInfo();
        specified.setSpatialReferenceSystem(targetWkt);
        return specified;
    }

    private static int code(DssDataType type) {
        for (int i = -1; i < 8; i++) {
            if (DssDataType.fromInt(i) == type) {
                return i;
            }
        }
        return -1;
    }

    private static HecTime hecTime(LocalDateTime t) {
        long minutes = (t.toLocalDate().toEpochDay() - BASE_DAY.toEpochDay()) * 1440L + t.getHour() * 60L + t.getMinute();
        return new HecTime((int) minutes, 1);
    }

    /**
     * The area in the target system, widened to whole cells: {minX, minY, maxX, maxY}. The edges
     * of the envelope are transformed point by point, so a curved outline is covered.
     */
    private double[] targetExtent(double cell, String targetWkt) {
        double minX = Double.parseDouble(geoOptions.get("minX"));
        double maxX = Double.parseDouble(geoOptions.get("maxX"));
        double minY = Double.parseDouble(geoOptions.get("minY"));
        double maxY = Double.parseDouble(geoOptions.get("maxY"));
        int steps = 20;
        double[] x = new double[4 * steps];
        double[] y = new double[4 * steps];
        for (int i = 0; i < steps; i++) {
            double f = (double) i / steps;
            x[i] = minX + f * (maxX - minX);
            y[i] = minY;
            x[steps + i] = maxX;
            y[steps + i] = minY + f * (maxY - minY);
            x[2 * steps + i] = maxX - f * (maxX - minX);
            y[2 * steps + i] = maxY;
            x[3 * steps + i] = minX;
            y[3 * steps + i] = maxY - f * (maxY - minY);
        }
        GdalNative c = GdalNative.C;
        Pointer from = c.OSRNewSpatialReference(geoOptions.get("envWkt"));
        Pointer to = c.OSRNewSpatialReference(targetWkt);
        if (from == null || to == null) {
            throw new IllegalArgumentException("Unknown coordinate system");
        }
        c.OSRSetAxisMappingStrategy(from, GdalNative.TRADITIONAL_GIS_ORDER);
        c.OSRSetAxisMappingStrategy(to, GdalNative.TRADITIONAL_GIS_ORDER);
        Pointer transform = c.OCTNewCoordinateTransformation(from, to);
        try {
            if (transform == null || c.OCTTransform(transform, x.length, x, y, null) == 0) {
                throw new IllegalArgumentException("Cannot transform the area to the target system");
            }
        }
        finally {
            if (transform != null) {
                c.OCTDestroyCoordinateTransformation(transform);
            }
            c.OSRDestroySpatialReference(from);
            c.OSRDestroySpatialReference(to);
        }
        double x0 = Double.MAX_VALUE;
        double y0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE;
        double y1 = -Double.MAX_VALUE;
        for (int i = 0; i < x.length; i++) {
            x0 = Math.min(x0, x[i]);
            y0 = Math.min(y0, y[i]);
            x1 = Math.max(x1, x[i]);
            y1 = Math.max(y1, y[i]);
        }
        return new double[] {
            Math.floor(x0 / cell) * cell, Math.floor(y0 / cell) * cell,
            Math.ceil(x1 / cell) * cell, Math.ceil(y1 / cell) * cell};
    }

    // How the values of a variable are stored
    private enum Kind {
        RATE(DssDataType.PER_CUM), DEPTH(DssDataType.PER_CUM), KELVIN(DssDataType.INST_VAL), OTHER(DssDataType.INST_VAL);

        final DssDataType type;

        Kind(DssDataType type) {
            this.type = type;
        }

        static Kind of(String units, String variable) {
            String u = units.toLowerCase(Locale.ROOT).replace(" ", "").replace(".", "").replace("^", "");
            if (u.equals("kgm-2s-1") || u.equals("kg/m2/s") || u.equals("kg/m2s") || u.equals("mm/s") || u.equals("mms-1")) {
                return RATE;
            }
            if (u.equals("kgm-2") || u.equals("kg/m2") || u.equals("mm")) {
                return DEPTH;
            }
            if (u.equals("k")) {
                return KELVIN;
            }
            return OTHER;
        }

        float convert(float v, Duration window) {
            return switch (this) {
                case RATE -> v * window.toSeconds();
                case KELVIN -> (float) (v - 273.15);
                default -> v;
            };
        }

        String units(String original) {
            return switch (this) {
                case RATE, DEPTH -> "MM";
                case KELVIN -> "DEG C";
                default -> original;
            };
        }

        String parameter(String variable) {
            return switch (this) {
                case RATE, DEPTH -> "PRECIPITATION";
                case KELVIN -> "TEMPERATURE";
                default -> variable.toUpperCase(Locale.ROOT);
            };
        }
    }

    /** Builds a unit from a reader, geo options and the store file to write. */
    public static class Builder {
        private DataReader reader;
        private Map<String, String> geoOptions;
        private Path destination;

        public Builder reader(DataReader reader) {
            this.reader = reader;
            return this;
        }

        public Builder geoOptions(Map<String, String> geoOptions) {
            this.geoOptions = geoOptions;
            return this;
        }

        public Builder destination(Path destination) {
            this.destination = destination;
            return this;
        }

        public ImportableUnit build() {
            return new ImportableUnit(this);
        }
    }
}
