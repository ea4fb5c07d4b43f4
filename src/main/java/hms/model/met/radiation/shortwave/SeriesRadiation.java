package hms.model.met.radiation.shortwave;

import hms.grid.FloatRaster;
import hms.model.CachedLookup;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.gage.GageRef;
import hms.model.met.gage.GridSource;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.project.Project2;
import hms.terrain.interpolation.InterpolationMethod;
import hms.terrain.interpolation.PointSet;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;

/**
 * Short-wave or long-wave radiation (W/M2) given as data rather than computed: a radiation gage
 * per subbasin (gage methods), the radiation grid averaged over the cells under the subbasin
 * (grid methods), or the radiation gages of a gage set at the subbasin's centre by the set's
 * interpolation (interpolated methods: inverse distance, w = 1 / d^2 for the nearest gage of each
 * quadrant, or the nearest gage; as interpolated precipitation, GridSource.interpolate).
 * Gage values are each step's average, read over the run window at its interval.
 */
public class SeriesRadiation extends RadiationSource {

    private PrecipGageSet gageSet;
    /** The run's values of each subbasin's gage (gage methods) or of each gage of the set (interpolated). */
    private final Map<String, double[]> series = new HashMap<>();
    private PointSet gagePlaces;
    private List<hec.heclib.util.doubleArrayContainer> gageSeries = new ArrayList<>();
    private TimeStep rasterStep;
    private FloatRaster raster;

    public SeriesRadiation(MetModel model, RadiationMethodType type, MetKind kind) {
        super(model, type, kind);
    }

    private String form() {
        String name = getMethodType().name();
        return name.substring(0, name.indexOf('_'));
    }

    @Override
    public GageType getGageType() {
        return form().equals("GAGE") ? GageType.RADIATION : null;
    }

    @Override
    public boolean usesGrid() {
        return form().equals("GRID");
    }

    public boolean isInterpolated() {
        return form().equals("INTERPOLATED");
    }

    public PrecipGageSet getGageSet() {
        return gageSet;
    }

    public void setGageSet(PrecipGageSet gageSet) {
        this.gageSet = gageSet;
        invalidate();
    }

    /** Reads the run's gage values; a subbasin without its gage, a missing grid or gage set is an error. */
    @Override
    public int validate(List<? extends MetRecord> records) {
        series.clear();
        Project2 run = getProject();
        if (run == null) {
            return 0;
        }
        LocalDateTime start = run.getStartTime().getLocalDateTime();
        LocalDateTime end = run.getEndTime().getLocalDateTime();
        int interval = run.getIntervalMinutes();
        switch (form()) {
            case "GAGE" -> {
                for (MetRecord record : records) {
                    double[] values = gageValues(getGage(record.getName()), GageType.RADIATION, start, end, interval);
                    if (values == null) {
                        return report(22421, record.getName(), getGage(record.getName()));
                    }
                    series.put(record.getName(), values);
                }
            }
            case "GRID" -> {
                if (ModelRegistry.getRecordStore().getGridRecord(getGridName(), GridType.RADIATION) == null) {
                    return report(22422, getGridName());
                }
                rasterStep = null;
            }
            default -> {
                if (gageSet == null || gageSet.getGageData().isEmpty()) {
                    return report(22423, getModel().getName());
                }
                gagePlaces = gageSet.buildPoints(null);
                gageSeries = gageSet.getTimeSeries(start, end, interval, "WATT/M2");
            }
        }
        return 0;
    }

    @Override
    protected double value(Locatable place, TimeStep step) {
        Project2 run = getProject();
        if (run == null) {
            return Double.NaN;
        }
        // the value of the step is the one at its end, the average over the step
        int index = (int) (Duration.between(run.getStartTime().getLocalDateTime(), step.getEnd()).toMinutes()
                / run.getIntervalMinutes());
        switch (form()) {
            case "GAGE" -> {
                double[] values = series.get(place.getShape().getName());
                return values == null || index < 0 || index >= values.length ? Double.NaN : values[index];
            }
            case "GRID" -> {
                return gridValue(place, step);
            }
            default -> {
                return interpolate(place, index);
            }
        }
    }

    /** The mean of the grid's cells under the place over the step; NaN where none has a value. */
    private double gridValue(Locatable place, TimeStep step) {
        GridRecord record = ModelRegistry.getRecordStore().getGridRecord(getGridName(), GridType.RADIATION);
        if (record == null) {
            return Double.NaN;
        }
        if (!step.equals(rasterStep)) {
            // the record's read cursor may be past the step: another method read it
            record.resetIndex();
            raster = record.getFloatRaster(step, 2);
            rasterStep = step;
        }
        if (raster == null) {
            return Double.NaN;
        }
        int[] cells = new CachedLookup(record.getGridInfo()).getIndices(place);
        float[] values = raster.getBand(1);
        double sum = 0.0;
        int count = 0;
        for (int index : cells == null ? new int[0] : cells) {
            if (index >= 0 && index < values.length && !Float.isNaN(values[index])
                    && values[index] != raster.getNoDataValue() && values[index] > MISSING) {
                sum += values[index];
                count++;
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /** The gages' value at the index at the place's longitude and latitude, as the gage set interpolates (GridSource.interpolate). */
    private double interpolate(Locatable place, int index) {
        if (gagePlaces == null || index < 0 || !place.hasValidPosition()) {
            return Double.NaN;
        }
        double value = GridSource.interpolate(gagePlaces, gageSeries, index,
                new Coordinate(place.getFromCanvasX(), place.getFromCanvasY()),
                gageSet.getInterpolation() == InterpolationMethod.INVERSE_DISTANCE);
        return value <= MISSING ? Double.NaN : value;
    }

    @Override
    public void readProperties(List<PropertyEntry> properties) {
        List<PropertyEntry> set = new ArrayList<>();
        for (PropertyEntry e : properties) {
            if (e.key != null && (e.key.equalsIgnoreCase("InterpolationMethod") || e.key.equalsIgnoreCase("GageType")
                    || (isInterpolated() && e.key.equalsIgnoreCase("Gage")))) {
                set.add(e);
            }
        }
        if (!set.isEmpty()) {
            gageSet = PrecipGageSet.fromProperties(set);
        }
        super.readProperties(properties);
    }

    @Override
    public int write(PrintWriter writer) {
        if (gageSet == null) {
            return super.write(writer);
        }
        // the gage set's lines, then the method's own (ending the block)
        StringWriter lines = new StringWriter();
        super.write(new PrintWriter(lines, true));
        String text = lines.toString();
        int body = text.indexOf(System.lineSeparator()) + System.lineSeparator().length();
        writer.print(text.substring(0, body));
        writer.println("     Interpolation Method: " + gageSet.getInterpolation());
        writer.println("     Gage Type: RADIATION");
        for (GageRef gage : gageSet.getGages()) {
            writer.println("     Gage: " + gage.getName());
        }
        writer.print(text.substring(body));
        return 0;
    }
}
