package hms.model.met.humidity;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataElement;
import hms.model.data.GridType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetGroup;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * The element a humidity method (gage relative humidity, gridded relative humidity or dew point)
 * makes for one met record: the record, the element's position among the method's elements, the
 * series of the element's values over the run, the settings the method gave it and whether its
 * series is filled for the run (active). Subclasses give the values and average them over
 * subbasins through an Accumulator.
 */
public abstract class MetElement implements MetGroup {

    private final MetRecord record;
    private final int index;
    private TimeSeriesRecord series;
    private Object settings;
    private boolean active;

    protected MetElement(MetRecord record, int index) {
        this.record = record;
        this.index = index;
    }

    /** A copy of another element of the method, for a (possibly other) record. */
    protected MetElement(MetGroup source, MetRecord record) {
        this.record = record;
        this.index = record.getIndex();
        this.settings = source.getSettings();
    }

    public MetRecord getRecord() {
        return record;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public Object getSettings() {
        return settings;
    }

    public void setSettings(Object settings) {
        this.settings = settings;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True when the element's series holds the values of the run (the method filled it and marked
     * the element active), so values are read from the series and not sampled again.
     */
    public boolean isCached() {
        return active;
    }

    /** The kind of grid the element's values come from: humidity, or temperature for dew point. */
    public GridType getGridType() {
        return getParameter() == MetParameter.DEW_POINT ? GridType.TEMPERATURE : GridType.HUMIDITY;
    }

    /**
     * The series of the element's values over the run, made on first use in the units of its
     * parameter (dew point in degrees, relative humidity unitless) and the record's unit system.
     */
    public TimeSeriesRecord getSeriesRecord() {
        if (series == null) {
            MeasuredValue units = getParameter() == MetParameter.DEW_POINT
                    ? new MeasuredValue("DEG C", "DEG F", true)
                    : new MeasuredValue("UNSPECIF", "UNSPECIF", 1.0);
            series = new TimeSeriesRecord(DssDataType.INST_VAL, record.getUnitSystem(), units);
        }
        return series;
    }

    public TimeSeriesRecord getSeriesData() {
        return getSeriesRecord();
    }

    public abstract ElementType getElementType();

    public abstract MetParameter getParameter();

    public abstract void setup();

    public abstract void initializeRun(Project2 project);

    public abstract double getValue(TimeStep step);

    public abstract double getRelativeHumidity(TimeStep step);

    public abstract double getMinValue();

    public abstract double getMaxValue();

    public abstract void readProperties(List<PropertyEntry> entries);

    public abstract int writeProperties(PrintWriter writer);

    public abstract void setSeriesPath(String partA, String partB, String partF);

    public abstract void setSeriesRange(LocalDateTime start, LocalDateTime end, int interval);

    public abstract void setSeriesSize(int size);

    public abstract List<HmsTimeSeries> getSeries(String name);

    public abstract List<DataElement> getDataElements();

    public abstract void createAccumulator();

    public abstract void resetAccumulator();

    public abstract void prepare(Subbasin subbasin);

    public abstract void finishAccumulator();

    public abstract void addSubbasin(Subbasin subbasin);

    public abstract void storeAccumulator(TimeStep step);
}
