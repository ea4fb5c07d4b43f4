package hms.model.met.humidity;

import hec.heclib.util.doubleArrayContainer;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The relative humidity of one subbasin taken from a humidity gage: the record names the gage in
 * the met file ("Gage: name"), initializeRun reads the gage's values (percent) over the run window
 * into the element's series, and the humidity at a step is the series value at the step. The dew
 * point is worked out from that humidity and the record's air temperature. A gage element's
 * series is the gage's, so nothing is gathered over the subbasins.
 */
public class GageHumidityElement extends MetElement {

    /** The name of the humidity gage the element reads. */
    private String gageName = "";

    public GageHumidityElement(MetRecord record, int index) {
        super(record, index);
    }

    public GageHumidityElement(GageHumidityElement source, MetRecord record) {
        super(source, record);
        this.gageName = source.gageName;
    }

    public String getGageName() {
        return gageName;
    }

    public void setGageName(String name) {
        this.gageName = name == null ? "" : name;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.GAGE_HUMIDITY;
    }

    @Override
    public MetParameter getParameter() {
        return MetParameter.RELATIVE_HUMIDITY;
    }

    /** The gage the values are read from: the project's humidity gage of that name. */
    DataGage createSource(String name) {
        return ModelRegistry.findGage(name, GageType.HUMIDITY);
    }

    @Override
    public void setup() {
        getSeriesData().setTimeStep(getRecord().getProjectInfo().getRunControl().getTimeStep());
    }

    /**
     * Reads the gage's values over the run window into the element's series (interpolated at the
     * run interval); without the gage the series stays missing and the element is not active.
     */
    @Override
    public void initializeRun(Project2 project) {
        getSeriesData().setTimeWindow(project.getStartTime(), project.getEndTime(), project.getIntervalMinutes());
        DataGage gage = createSource(gageName);
        if (gage == null) {
            setActive(false);
            return;
        }
        doubleArrayContainer values = new doubleArrayContainer();
        gage.getIntervalValues(project.getStartTime(), project.getEndTime(), project.getIntervalMinutes(),
                getRecord().getUnitSystem(), 0, values);
        double[] read = new double[values.length];
        System.arraycopy(values.array, 0, read, 0, read.length);
        getSeriesData().setValues(read);
        setActive(true);
    }

    /** The dew point at the step, from the gage humidity (percent) and the record's air temperature. */
    @Override
    public double getValue(TimeStep step) {
        return PsychrometricMath.dewPoint(getRelativeHumidity(step) / 100.0,
                getRecord().getTemperatureSource().getAverage(step));
    }

    /** The gage's relative humidity (percent) at the step. */
    @Override
    public double getRelativeHumidity(TimeStep step) {
        return getSeriesData().getValue(step);
    }

    @Override
    public double getMinValue() {
        return 0.0;
    }

    @Override
    public double getMaxValue() {
        return 100.0;
    }

    @Override
    public void readProperties(List<PropertyEntry> entries) {
        for (PropertyEntry entry : entries) {
            if (entry.handled || entry.key == null) {
                continue;
            }
            if (entry.key.equalsIgnoreCase("Gage")) {
                setGageName(entry.value);
                entry.handled = true;
            } else if (entry.key.equalsIgnoreCase("End")) {
                break;
            }
        }
    }

    @Override
    public int writeProperties(PrintWriter writer) {
        writer.println("     Gage: " + gageName);
        return 0;
    }

    @Override
    public void setSeriesPath(String partA, String partB, String partF) {
        getSeriesData().setPathParts(partA, partB, DataComparators.getHumidityType(), partF);
    }

    @Override
    public void setSeriesRange(LocalDateTime start, LocalDateTime end, int interval) {
        getSeriesData().setRange(start, end, interval);
    }

    @Override
    public void setSeriesSize(int size) {
        getSeriesData().setSize(size);
    }

    @Override
    public List<HmsTimeSeries> getSeries(String name) {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries series = getSeriesData().getSeries();
        if (series != null) {
            list.add(series);
        }
        return list;
    }

    @Override
    public List<DataElement> getDataElements() {
        List<DataElement> list = new ArrayList<>();
        list.add(DataElement.of(SeriesKind.HUMIDITY));
        return list;
    }

    @Override
    public void createAccumulator() {
    }

    @Override
    public void resetAccumulator() {
    }

    @Override
    public void prepare(Subbasin subbasin) {
    }

    @Override
    public void finishAccumulator() {
    }

    @Override
    public void addSubbasin(Subbasin subbasin) {
    }

    @Override
    public void storeAccumulator(TimeStep step) {
    }
}
