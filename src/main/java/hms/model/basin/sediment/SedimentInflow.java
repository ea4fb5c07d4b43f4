package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.RunOptions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A sediment load series of an element: one series per grade of the basin's grade scale, finest
 * first, and their total, in tonnes (SI) or tons (English). A step's load is read and written as
 * a ComputeBuffer, one value per grade (getLoad/setLoad); writing a step also sets the total.
 */
public class SedimentInflow {

    private final BasinElement scale;
    private final SeriesTag tag;
    private final DssDataType dataType;
    private final TimeSeriesRecord total;
    private final List<TimeSeriesRecord> grades = new ArrayList<>();

    public SedimentInflow(BasinElement scale, SeriesTag tag, DssDataType dataType) {
        this.scale = scale;
        this.tag = tag;
        this.dataType = dataType;
        total = newSeries();
        for (int i = 0; i < scale.getCount(); ++i) {
            grades.add(newSeries());
        }
    }

    private TimeSeriesRecord newSeries() {
        TimeSeriesRecord series = new TimeSeriesRecord(dataType, 2,
                new MeasuredValue("TONNES", "TONS", MeasuredValue.conversionFactor(171, 271)));
        if (tag != null) {
            series.setKind(tag.getKind());
        }
        return series;
    }

    private List<TimeSeriesRecord> all() {
        List<TimeSeriesRecord> list = new ArrayList<>();
        list.add(total);
        list.addAll(grades);
        return list;
    }

    public DssDataType getDataType() {
        return dataType;
    }

    /** Allocates every series over the window (values missing). */
    public void setWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        for (TimeSeriesRecord series : all()) {
            series.setTimeWindow(start, end, intervalMinutes);
        }
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        setWindow(start, end, intervalMinutes);
    }

    public void setUnitSystem(int unitSystem) {
        for (TimeSeriesRecord series : all()) {
            series.setUnitSystem(unitSystem);
        }
    }

    public void convertUnits(int unitSystem) {
        for (TimeSeriesRecord series : all()) {
            series.convertUnits(unitSystem);
        }
    }

    /** The total takes the C part; each grade's series adds its grade number ("LOAD-1" ...). */
    public void setDssPath(String aPart, String bPart, String cPart, String fPart) {
        total.setPathname(aPart, bPart, cPart, fPart);
        for (int i = 0; i < grades.size(); ++i) {
            grades.get(i).setPathname(aPart, bPart, cPart + "-" + (i + 1), fPart);
        }
    }

    /**
     * Reads the stored results: the total under the C part given, each grade's under "C-n", with
     * the other parts of the pathname; a series the store does not hold stays as it is.
     */
    public void read(String fileName, String pathname, String cPart, String timeWindow) {
        for (int i = -1; i < grades.size(); ++i) {
            TimeSeriesRecord series = i < 0 ? total : grades.get(i);
            series.read(fileName, pathname, i < 0 ? cPart : cPart + "-" + (i + 1), timeWindow);
        }
    }

    /** The run's options the series are stored by (their storage mode). */
    public void setSeriesSettings(RunOptions options) {
        for (TimeSeriesRecord series : all()) {
            series.setStorageMode(options.getStorageMode());
        }
    }

    /** The load of each grade at the end of the step. */
    public ComputeBuffer getLoad(TimeStep step) {
        ComputeBuffer load = new ComputeBuffer(scale);
        for (int i = 0; i < grades.size(); ++i) {
            load.set(i, grades.get(i).getValue(step));
        }
        return load;
    }

    /** The load of the step per grain class (003's reservoir sediment methods' name). */
    public ComputeBuffer computeValues(TimeStep step) {
        return getLoad(step);
    }

    public ComputeBuffer getValues(TimeStep step) {
        return getLoad(step);
    }

    /** The load of each grade at the start of the step (the end of the one before). */
    public ComputeBuffer getPriorValues(TimeStep step) {
        ComputeBuffer load = new ComputeBuffer(scale);
        for (int i = 0; i < grades.size(); ++i) {
            load.set(i, grades.get(i).getPriorValue(step));
        }
        return load;
    }

    /** Sets the load of each grade for the step, and the total as their sum. */
    public void setLoad(TimeStep step, ComputeBuffer load) {
        double sum = 0.0;
        for (int i = 0; i < grades.size() && i < load.size(); ++i) {
            grades.get(i).setValue(step, load.get(i));
            sum += load.get(i);
        }
        total.setValue(step, sum);
    }

    public void setValues(TimeStep step, ComputeBuffer load) {
        setLoad(step, load);
    }

    public void storeValues(TimeStep step, ComputeBuffer load) {
        setLoad(step, load);
    }

    /** The total load. */
    public TimeSeriesRecord getTotal() {
        return total;
    }

    /** The series of the total and of each grade, as the results list them. */
    public List<HmsTimeSeries> getSeriesList() {
        List<HmsTimeSeries> list = new ArrayList<>();
        for (TimeSeriesRecord series : all()) {
            list.add(series.getSeries());
        }
        return list;
    }

    public List<HmsTimeSeries> getTimeSeries() {
        return getSeriesList();
    }

    /** Makes the series one per grade of a scale of count grades (grades added empty). */
    public void initialize(int count) {
        while (grades.size() < count) {
            grades.add(newSeries());
        }
        while (grades.size() > count) {
            grades.remove(grades.size() - 1);
        }
    }

    /** The compute of the total and of each of the count grades is complete. */
    public void finish(int count) {
        for (TimeSeriesRecord series : all()) {
            series.finish(count);
        }
    }

    public void updateStatistics() {
        for (TimeSeriesRecord series : all()) {
            series.updateStatistics();
        }
    }

    /**
     * Sets the load of each step (loads[i] for the step of index i + 1) as the total, split over the grades
     * by the gradation curve of the parameters (percent finer by grade; the total only without a
     * curve).
     */
    public void distribute(double[] loads, ErosionParameters parameters) {
        double[] fractions = parameters == null ? new double[0] : parameters.getFractions();
        for (int i = 0; i < loads.length && i + 1 < total.getValueCount(); ++i) {
            total.setValue(i + 1, loads[i]);
            for (int g = 0; g < grades.size(); ++g) {
                grades.get(g).setValue(i + 1, g < fractions.length ? loads[i] * fractions[g] / 100.0 : 0.0);
            }
        }
    }
}
