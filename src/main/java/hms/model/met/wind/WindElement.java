package hms.model.met.wind;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetElement;
import hms.model.met.MetRecord;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The wind speed of one subbasin record as a wind method computes it (from a grid, gages or by
 * interpolation): the element keeps the record, its position among the method's elements and the
 * series of wind speeds for the run, and gives the speed at a step. The method gives it the data
 * set it reads (setDataSet). Subclasses give the kind, the measuring height and the speed.
 */
public abstract class WindElement extends MetElement {

    /** Miles per hour in one metre per second (3600 s / 1609.344 m). */
    private static final double MPH_PER_M_S = 3600.0 / 1609.344;

    private MetRecord record;
    private int index;
    private Object dataSet;
    private boolean enabled;

    /** The wind speed series, in m/s (SI) or mph (U.S. customary). */
    private final TimeSeriesRecord data;

    protected WindElement(MetRecord record, int index) {
        super(record.getName());
        this.record = record;
        this.index = index;
        this.data = new TimeSeriesRecord(DssDataType.INST_VAL, record.getUnitSystem(),
                new MeasuredValue("M/S", "MPH", MPH_PER_M_S));
        data.setKind(SeriesKind.WIND_SPEED);
    }

    /** An element like another (a copy for another record of a copied met model). */
    protected WindElement(MetElement source, MetRecord record) {
        this(record, source instanceof WindElement w ? w.index : 0);
        if (source instanceof WindElement w) {
            this.dataSet = w.dataSet;
            this.enabled = w.enabled;
        }
    }

    public abstract WindType getType();

    /** The height above ground the speed is given for, in metres. */
    public abstract double getHeight();

    /** The wind speed at a step. */
    public abstract double getValue(TimeStep step);

    /** Readies the element for a run; nothing to do here. */
    public void initialize() {
    }

    public MetRecord getRecord() {
        return record;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The element's wind speed series. */
    public TimeSeriesRecord getData() {
        return data;
    }

    /** The series, as the element's data set (what setDataSet takes). */
    public TimeSeriesRecord getSeries() {
        return getData();
    }

    /** The data set the element reads, as its method gives it. */
    public void setDataSet(Object dataSet) {
        this.dataSet = dataSet;
    }

    public Object getDataSet() {
        return dataSet;
    }

    /** Whether the element holds speeds of its own (it was computed or read). */
    public boolean hasValue() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Names the series: part A, part B and the data type. */
    public void setGridNames(String partA, String partB, String type) {
        data.setPathname(partA, partB, type, "");
    }

    /** Sizes the series for a window at an interval (minutes). */
    public void setWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        data.setTimeWindow(start, end, intervalMinutes);
    }

    public void setValue(int i, float value) {
        data.setValue(i, value);
    }

    public void resize(int size) {
        data.setSize(size);
    }

    public abstract List<HmsTimeSeries> getTimeSeries(String tableName);

    public abstract List<DataElement> getDataTypes();

    public abstract void readFrom(List<PropertyEntry> entries);

    public abstract int writeTo(PrintWriter out);
}
