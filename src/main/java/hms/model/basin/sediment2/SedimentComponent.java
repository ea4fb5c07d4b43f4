package hms.model.basin.sediment2;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One sediment quantity of an element over the run (its sediment load, the load that leaves
 * through a diversion, the sediment it stores ...): one series per grade of the basin's grading,
 * finest first, and their total. A step's amounts (SedimentAmount, one value per grade) are set
 * and read by time step or by index, index 0 being the start of the window; setting a step's
 * amounts sets the total of that step to their sum. Loads are in tonnes (unit system 2) or tons,
 * concentrations in mg/L.
 */
public class SedimentComponent {
    private static final double MISSING = -3.4028234663852886E38;

    private final ProjectTemperatureMethod grading;
    private final DataElement element;
    private final DssDataType dataType;
    private final TimeSeriesRecord total;
    private final List<TimeSeriesRecord> grades = new ArrayList<>();
    private LocalDateTime start;
    private LocalDateTime end;
    private TimeZone timeZone;

    public SedimentComponent(ProjectTemperatureMethod grading, DataElement element, DssDataType dataType) {
        this.grading = grading;
        this.element = element;
        this.dataType = dataType;
        total = newSeries();
        int count = grading == null ? 0 : grading.getGradeCount();
        for (int i = 0; i < count; i++) {
            grades.add(newSeries());
        }
    }

    private TimeSeriesRecord newSeries() {
        MeasuredValue units;
        if (element.getKind() == SeriesKind.SEDIMENT_CONCENTRATION) {
            units = new MeasuredValue("MG/L", "MG/L", 1.0);
        } else {
            units = new MeasuredValue("TONNES", "TONS", MeasuredValue.conversionFactor(171, 271));
        }
        TimeSeriesRecord series = new TimeSeriesRecord(dataType, 2, units);
        series.setKind(element.getKind());
        return series;
    }

    private List<TimeSeriesRecord> all() {
        List<TimeSeriesRecord> list = new ArrayList<>();
        list.add(total);
        list.addAll(grades);
        return list;
    }

    /** The name of the quantity (its series kind, or the description it was made with). */
    public String getName() {
        return element.getDescription();
    }

    public DataElement getDataElement() {
        return element;
    }

    /** The total of all grades. */
    public TimeSeriesRecord getRecord() {
        return total;
    }

    /** The series of the total and of each grade, as the results list them. */
    public List<HmsTimeSeries> getTimeSeriesList() {
        List<HmsTimeSeries> list = new ArrayList<>();
        for (TimeSeriesRecord series : all()) {
            list.add(series.getSeries());
        }
        return list;
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        this.start = start;
        this.end = end;
        for (TimeSeriesRecord series : all()) {
            series.setTimeWindow(start, end, interval);
        }
    }

    /** The same window at another interval; the values are cleared. */
    public void setInterval(int interval) {
        if (start != null && end != null) {
            setTimeWindow(start, end, interval);
        }
    }

    public void applyInterval(int interval) {
        setInterval(interval);
    }

    public void setTimeZone(TimeZone zone) {
        timeZone = zone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setUnitSystem(int unitSystem) {
        for (TimeSeriesRecord series : all()) {
            series.setUnitSystem(unitSystem);
        }
    }

    /**
     * Names the series in the store: the element's station as B part, the C part with the suffix
     * (each grade adding its number, "-1" ...), the component as F part.
     */
    public void addSeriesEntry(String component, String suffix, String cPart, String station) {
        String c = suffix == null ? cPart : cPart + suffix;
        total.setPathname("", station, c, component);
        for (int i = 0; i < grades.size(); i++) {
            grades.get(i).setPathname("", station, c + "-" + (i + 1), component);
        }
    }

    /** Sets every value missing. */
    public void clear() {
        for (TimeSeriesRecord series : all()) {
            series.clear();
        }
    }

    // ----------------------------------------------------------------------------- amounts

    public SedimentAmount getAmount(int index) {
        SedimentAmount amount = grading == null ? new SedimentAmount(0) : new SedimentAmount(grading);
        for (int g = 0; g < grades.size(); g++) {
            double v = grades.get(g).getValue(index);
            amount.setAmount(g, v == MISSING ? 0.0 : v);
        }
        return amount;
    }

    public SedimentAmount getAmount(TimeStep step) {
        SedimentAmount amount = grading == null ? new SedimentAmount(0) : new SedimentAmount(grading);
        for (int g = 0; g < grades.size(); g++) {
            double v = grades.get(g).getValue(step);
            amount.setAmount(g, v == MISSING ? 0.0 : v);
        }
        return amount;
    }

    /** The amounts of the step, grade by grade, as the component holds them for it. */
    public SedimentAmount getTotal(TimeStep step) {
        return getAmount(step);
    }

    /** A copy of the amounts of the step. */
    public SedimentAmount computeComponent(TimeStep step) {
        return getAmount(step);
    }

    public void setAmount(int index, SedimentAmount amount) {
        double sum = 0.0;
        for (int g = 0; g < grades.size(); g++) {
            double v = g < amount.getComponentCount() ? amount.getAmount(g) : 0.0;
            grades.get(g).setValue(index, v);
            sum += v;
        }
        total.setValue(index, sum);
    }

    public void setAmount(TimeStep step, SedimentAmount amount) {
        double sum = 0.0;
        for (int g = 0; g < grades.size(); g++) {
            double v = g < amount.getComponentCount() ? amount.getAmount(g) : 0.0;
            grades.get(g).setValue(step, v);
            sum += v;
        }
        total.setValue(step, sum);
    }

    /** The amounts of the step are the ones given. */
    public void apply(TimeStep step, SedimentAmount amount) {
        setAmount(step, amount);
    }

    /** The step's amounts as computed by a sediment method. */
    public void registerAmount(TimeStep step, SedimentAmount amount) {
        setAmount(step, amount);
    }
}
