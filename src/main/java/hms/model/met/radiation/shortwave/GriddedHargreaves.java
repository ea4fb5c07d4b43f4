/*
 * Computes each subbasin's short-wave radiation from a temperature grid and keeps one per-cell
 * daily range array, shared by every subbasin on the same date. The validate method clears that
 * cached date and checks that the grid exists. The value method then gets the day's range from
 * dailyRange, which works it out once per date. It applies the Hargreaves factor and the step's
 * extraterrestrial radiation to each valid cell under the place and averages the results.
 */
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
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

/**
 * Hargreaves' short-wave radiation cell by cell of an air temperature grid (FAO-56 eq. 50): each
 * cell under the subbasin takes Rs = kRs sqrt(Tmax - Tmin) Ra, Tmax and Tmin the cell's extremes
 * over the grids of the step's day (read at the run's interval), Ra the extraterrestrial radiation
 * over the step at the subbasin's latitude; the subbasin's value is the mean of its cells (W/M2).
 */
public class GriddedHargreaves extends RadiationSource {

    /**
     * The date whose per-cell range is held in range; null forces the next dailyRange call to
     * recompute.
     */
    private LocalDate rangeDate;
    private float[] range;

    public GriddedHargreaves(MetModel model) {
        super(model, RadiationMethodType.GRIDDED_HARGREAVES, MetKind.SHORTWAVE_RADIATION,
                TemperatureRangeShortwave.HARGREAVES, 0.16);
    }

    @Override
    public GageType getGageType() {
        return null;
    }

    @Override
    public boolean usesGrid() {
        return true;
    }

    @Override
    public GridType getGridType() {
        return GridType.TEMPERATURE;
    }

    @Override
    public int validate(List<? extends MetRecord> records) {
        rangeDate = null;
        return ModelRegistry.getRecordStore().getGridRecord(getGridName(), GridType.TEMPERATURE) == null ? report(22422, getGridName()) : 0;
    }

    @Override
    protected double value(Locatable place, TimeStep step) {
        GridRecord record = ModelRegistry.getRecordStore().getGridRecord(getGridName(), GridType.TEMPERATURE);
        // Null when no step of the day inside the run yielded a raster, so the step has no value.
        float[] cellsRange = record == null ? null : dailyRange(record, step.getStart().toLocalDate());
        if (cellsRange == null) {
            return Double.NaN;
        }
        // A null cell list is treated as empty, which gives NaN.
        int[] cells = new CachedLookup(record.getGridInfo()).getIndices(place);
        double ra = extraterrestrial(step, latitude(place), longitude(place));
        double sum = 0.0;
        int count = 0;
        for (int index : cells == null ? new int[0] : cells) {
            if (index >= 0 && index < cellsRange.length && !Float.isNaN(cellsRange[index])) {
                // For example, a cell with a range of 9 contributes 0.16 × 3 × Ra.
                sum += getCoefficient(TemperatureRangeShortwave.HARGREAVES) * Math.sqrt(cellsRange[index]) * ra;
                count++;
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /** Each cell's Tmax - Tmin over the day's grids inside the run (NaN for a cell with no value). */
    private float[] dailyRange(GridRecord record, LocalDate date) {
        if (date.equals(rangeDate)) {
            return range;
        }
        Project2 run = getProject();
        int interval = run.getIntervalMinutes();
        float[] min = null;
        float[] max = null;
        // Rewinds the record's read cursor, because a later date may already have been read.
        record.resetIndex();
        // The loop walks the day at the run's interval, for example 00:00 to 23:00 at 60 minutes,
        // and skips times before the run start or at or after its end.
        for (LocalDateTime t = date.atStartOfDay(); t.toLocalDate().equals(date); t = t.plusMinutes(interval)) {
            if (t.isBefore(run.getStartTime().getLocalDateTime()) || !t.isBefore(run.getEndTime().getLocalDateTime())) {
                continue;
            }
            FloatRaster raster = record.getFloatRaster(TimeStep.of(t, interval), 2);
            if (raster == null) {
                continue;
            }
            float[] values = raster.getBand(1);
            // The arrays are sized from the first raster found; the bound at the inner loop keeps
            // a differently sized raster in range.
            if (min == null) {
                min = new float[values.length];
                max = new float[values.length];
                Arrays.fill(min, Float.NaN);
                Arrays.fill(max, Float.NaN);
            }
            for (int i = 0; i < values.length && i < min.length; i++) {
                if (!Float.isNaN(values[i]) && values[i] != raster.getNoDataValue() && values[i] > MISSING) {
                    min[i] = Float.isNaN(min[i]) ? values[i] : Math.min(min[i], values[i]);
                    max[i] = Float.isNaN(max[i]) ? values[i] : Math.max(max[i], values[i]);
                }
            }
        }
        range = min == null ? null : new float[min.length];
        for (int i = 0; range != null && i < range.length; i++) {
            // A negative difference becomes 0. A cell that never had a valid value stays NaN,
            // because Math.max(NaN, 0f) is NaN, so value skips it.
            range[i] = Math.max(max[i] - min[i], 0f);
        }
        // The date is cached even when range is null, so a day without rasters is not read again.
        rangeDate = date;
        return range;
    }
}
