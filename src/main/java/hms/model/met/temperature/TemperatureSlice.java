package hms.model.met.temperature;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.MeasuredValue;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.util.DataTimeUtil;
import java.time.LocalDateTime;

/**
 * The air temperature of one subbasin record as the gridded temperature method computes it over
 * a run: the temperature at the end of each step of the run's window (DEG C), and the daily mean,
 * minimum and maximum, each stamped at the end of its day. The series are made for the record's
 * run window when first asked for; the minimum and maximum of a step are those of the day the
 * step starts on.
 */
class TemperatureSlice implements ElementComputer {

    private static final MeasuredValue DEGREES = new MeasuredValue("DEG C", "DEG F", true);

    private final MetRecord record;
    private MetModel model;
    private int index;
    private Project2 window;
    /** The run window set for the series; null to follow the record's. */
    private Project2 settings;
    private TimeSeriesRecord temperature;
    private TimeSeriesRecord dailyMean;
    private TimeSeriesRecord dailyMin;
    private TimeSeriesRecord dailyMax;

    TemperatureSlice(MetRecord record, MetModel model) {
        this.record = record;
        this.model = model;
    }

    /** A slice of another record with the same settings; its series are computed again. */
    TemperatureSlice(TemperatureSlice source, MetRecord record) {
        this(record, source.model);
        this.index = source.index;
    }

    /** The compute options (the met model) the slice's record is computed under. */
    @Override
    public void setComputeSettings(MetModel settings) {
        this.model = settings;
    }

    @Override
    public void setRecordSettings(Project2 window) {
        this.settings = window;
    }

    /** Makes the series for the run window (the record's, unless one was set) when it changed. */
    private void series() {
        Project2 run = settings != null ? settings : record.getProject();
        if (run == null || run == window) {
            return;
        }
        window = run;
        temperature = new TimeSeriesRecord(DssDataType.INST_VAL, 2, DEGREES);
        temperature.setTimeWindow(run.getStartTime(), run.getEndTime(), run.getIntervalMinutes());
        LocalDateTime first = run.getStartTime().getLocalDateTime().toLocalDate().atStartOfDay();
        LocalDateTime last = run.getEndTime().getLocalDateTime().toLocalDate().plusDays(1).atStartOfDay();
        dailyMean = daily(first, last);
        dailyMin = daily(first, last);
        dailyMax = daily(first, last);
    }

    private static TimeSeriesRecord daily(LocalDateTime first, LocalDateTime last) {
        TimeSeriesRecord series = new TimeSeriesRecord(DssDataType.INST_VAL, 2, DEGREES);
        series.setTimeWindow(first, last, 1440);
        return series;
    }

    /** The value of a daily series for the day the step starts on. */
    private double dayValue(TimeSeriesRecord series, TimeStep step) {
        series();
        return series == null ? Double.NaN : series.getValueAt(step.getDate().plusDays(1).atStartOfDay());
    }

    @Override
    public double getTemperature(TimeStep step) {
        series();
        return temperature.getValue(step);
    }

    @Override
    public double getMinTemperature(TimeStep step) {
        series();
        return dayValue(dailyMin, step);
    }

    @Override
    public double getMaxTemperature(TimeStep step) {
        series();
        return dayValue(dailyMax, step);
    }

    /**
     * True once the method computed the record's temperatures: the series holds a value at the
     * end of every step of the window (while the method computes, or where a step had no data,
     * the values are read from the grids instead).
     */
    @Override
    public boolean hasElementData() {
        series();
        if (temperature == null || temperature.getValues().length < 2) {
            return false;
        }
        double[] values = temperature.getValues();
        for (int i = 1; i < values.length; i++) {
            if (!DataTimeUtil.isValid(values[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasSuggestedTemperature() {
        return hasElementData();
    }

    @Override
    public TimeSeriesRecord getTemperatureSeries() {
        series();
        return temperature;
    }

    @Override
    public TimeSeriesRecord getDailyMeanSeries() {
        series();
        return dailyMean;
    }

    @Override
    public TimeSeriesRecord getDailyMinSeries() {
        series();
        return dailyMin;
    }

    @Override
    public TimeSeriesRecord getDailyMaxSeries() {
        series();
        return dailyMax;
    }

    @Override
    public void setHasMissingValues(boolean missing) {
        record.setHasMissingValues(missing);
    }

    @Override
    public MetRecord getElement() {
        return record;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }
}
