package hms.model.met;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.gui.met.table.SnowParamRow;
import hms.gui.met.table.SubbasinRow;
import hms.model.ComputeException;
import hms.model.Locatable;
import hms.model.ModelException;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.basin.ElementLocation;
import hms.model.basin.Subbasin2;
import hms.model.data.DataContext;
import hms.model.data.GageType;
import hms.model.data.GridManager;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.EtParameters;
import hms.model.met.et.GriddedHamon;
import hms.model.met.evap.MonthlyValues;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.BasePrecipMethod;
import hms.model.met.frequency.Computation;
import hms.model.met.frequency.FrequencyDepthSeries;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.Hmr52Storm;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.HypotheticalStormPrecip;
import hms.model.met.frequency.InterpolatedPrecipController;
import hms.model.met.gage.GageInterpolator;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.frequency.MetSimPrecipMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.StandardProjectStorm;
import hms.model.met.frequency.StormSource;
import hms.model.met.humidity.GageHumidityElement;
import hms.model.met.humidity.GageHumidityMet;
import hms.model.met.humidity.PatternRecord;
import hms.model.met.precipitation.PrecipitationParameters;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethod;
import hms.model.met.radiation.bristowcampbell.RadiationRecord;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.longwave.LongwaveRadiation;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.SeriesRadiation;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.snow.TemperatureIndexModel;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.temperature.TemperatureGridMet;
import hms.model.met.vapor.VaporParameters;
import hms.model.met.wind.GageWindElement;
import hms.model.met.wind.GageWindSpeed;
import hms.model.met.wind.InterpolatedWindController;
import hms.model.met.wind.InterpolatedWindSpeed;
import hms.model.met.wind.WindController;
import hms.model.met.wind.WindMethod;
import hms.model.project.Project2;
import hms.util.DataTimeUtil;
import hms.util.HecTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

/**
 * A meteorologic model (002 Meteorology, MeteorologicModel): its name and description, the basins
 * it applies to, the method chosen for each met component (precipitation, temperature, radiation,
 * wind, pressure, dew point, snowmelt, evapotranspiration), the precipitation method object, its
 * elements (one per subbasin) and settings lists, and the listeners told of changes.
 */
public class MetModel implements MeteorologyManager {
    private String name;
    private String description = "";
    private String fileName;
    /** The path of the file the model was read from; null for a model not read from a file. */
    private String readPath;
    /** Unset (-1) until the file sets it; then the project's. */
    private int unitSystem = -1;
    private boolean missingDataAllowed;
    private int index;

    private final List<String> basinNames = new ArrayList<>();
    private final List<MetElement> elements = new ArrayList<>();
    private final List<MetRecord> records = new ArrayList<>();
    private final Map<Object, List<?>> settings = new HashMap<>();
    private final List<MetListener> listeners = new CopyOnWriteArrayList<>();

    private PrecipMethod precipMethod = PrecipMethod.NONE_PRECIP;
    private Object precipitation;
    private MetMethodType temperatureMethod = MetMethodType.NO_TEMPERATURE;
    private ShortwaveMethod shortwaveMethod = ShortwaveMethod.NO_SHORTWAVE;
    private LongwaveMethod longwaveMethod = LongwaveMethod.NO_LONGWAVE;
    private WindMethod windMethod = WindMethod.NO_WIND;
    private PressureMethod pressureMethod = PressureMethod.NO_PRESSURE;
    private DewPointMethod dewPointMethod = DewPointMethod.NO_DEW_POINT;
    private SnowMethod snowMethod = SnowMethod.NONE;
    private EvapotranspirationMethod evapotranspirationMethod = EvapotranspirationMethod.NONE_EVAPOTRANS;
    private Object etMethod;
    private Object snowModel;
    /** Null while the model has no temperature method. */
    private hms.model.met.temperature.MetMethod temperatureSource;
    /** Null while the model has no humidity method. */
    private MetSource humiditySource;
    private DataContext dataContext = new DataContext();

    public MetModel(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        for (MetListener l : listeners) {
            l.nameChanged(name);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        tell(a -> a.descriptionChanged(this.description));
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Whether edits may be saved: true for a model with no file yet or a file that does not exist,
     * otherwise whether the file can be written.
     */
    /** A model whose file may not be written is locked: its editors keep its settings as they are. */
    public boolean isLocked() {
        return !savePermitted();
    }

    public boolean savePermitted() {
        if (fileName == null) {
            return true;
        }
        File file = readPath != null && new File(readPath).getName().equals(fileName)
                ? new File(readPath) : new File(fileName);
        return !file.exists() || file.canWrite();
    }

    @Override
    public int getUnitSystem() {
        if (unitSystem < 0) {
            Project project = ModelRegistry.getProject();
            if (project != null) {
                return project.getUnitSystem();
            }
        }
        return unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /** Whether a compute may go on when met data is missing. */
    public boolean isMissingDataAllowed() {
        return missingDataAllowed;
    }

    /**
     * Whether input values out of range may be replaced (with a warning) instead of stopping the
     * compute: the model's missing-data option.
     */
    public boolean isFallbackAllowed() {
        return missingDataAllowed;
    }

    public void setMissingDataAllowed(boolean missingDataAllowed) {
        this.missingDataAllowed = missingDataAllowed;
    }

    // ---- basins ----

    /** The names of the basins the model applies to, in the order they were added. */
    public List<String> getBasinNames() {
        return Collections.unmodifiableList(new ArrayList<>(basinNames));
    }

    /** The data the model computes with, which its methods pass on to copied computations. */
    public DataContext getDataContext() {
        return dataContext;
    }

    /** The model's data (see getDataContext). */
    public DataContext getData() {
        return dataContext;
    }

    public void setDataContext(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    /** Whether the model has anything to compute for: at least one basin. */
    public boolean hasInputs() {
        return !basinNames.isEmpty();
    }

    /** Adds a basin (if not already there) and tells the listeners. */
    public void addBasin(String basinName) {
        if (!basinNames.contains(basinName)) {
            basinNames.add(basinName);
            for (MetListener l : listeners) {
                l.basinAdded(basinName);
            }
        }
    }

    /** Removes a basin (if there) and tells the listeners. */
    public void removeBasin(String basinName) {
        if (basinNames.remove(basinName)) {
            for (MetListener l : listeners) {
                l.basinRemoved(basinName);
            }
        }
    }

    /** Makes the named basin the only one the model applies to. */
    public void setBasinName(String basinName) {
        for (String old : new ArrayList<>(basinNames)) {
            if (!old.equals(basinName)) {
                removeBasin(old);
            }
        }
        addBasin(basinName);
    }

    // ---- elements ----

    @Override
    public List<MetElement> getElements() {
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }

    /** The element with the given name, or null. */
    public MetElement getElement(String elementName) {
        for (MetElement e : elements) {
            if (e.getName().equals(elementName)) {
                return e;
            }
        }
        return null;
    }

    /** Adds an element, replacing one of the same name, and tells the listeners. */
    public void addElement(MetElement element) {
        elements.removeIf(e -> e.getName().equals(element.getName()));
        elements.add(element);
        for (MetListener l : listeners) {
            l.onInsert(element);
        }
    }

    /** Removes the named element (if there) and tells the listeners. */
    public void removeElement(String elementName) {
        MetElement element = getElement(elementName);
        if (element != null) {
            elements.remove(element);
            for (MetListener l : listeners) {
                l.onRemove(element);
            }
        }
    }

    /**
     * Gives each subbasin of the basin that has no element here an element with the data its
     * table edits: snow parameters under a temperature index snowmelt method, monthly rates
     * under the monthly evapotranspiration method.
     */
    public void addSubbasins(Basin basin) {
        boolean snow = snowMethod == SnowMethod.TEMPERATURE_INDEX || snowMethod == SnowMethod.GRIDDED_TEMPERATURE_INDEX;
        boolean evap = evapotranspirationMethod == EvapotranspirationMethod.MONTHLY_EVAP;
        for (Object subbasin : basin.getElements(ElementType.SUBBASIN)) {
            String name = ((BasinElement4) subbasin).getName();
            MetElement element = getElement(name);
            // the gridded method's table edits gridded rows (SnowParamRow): a row of the other kind is made again, its values kept
            boolean gridded = snowMethod == SnowMethod.GRIDDED_TEMPERATURE_INDEX;
            boolean missingSnow = snow && (element == null || element.getSnowData() == null
                    || element.getSnowData() instanceof SnowParamRow != gridded);
            boolean missingEvap = evap && (element == null || element.getEvapData() == null);
            if (missingSnow || missingEvap) {
                MetElement added = element == null ? new MetElement(name) : element;
                if (missingSnow) {
                    SubbasinRow row = gridded ? new SnowParamRow(name)
                            : new SubbasinRow(name);
                    if (added.getSnowData() instanceof SubbasinRow old) {
                        old.getValues().forEach(row::set);
                    }
                    added.setSnowData(row);
                }
                if (missingEvap) {
                    added.setEvapData(new MonthlyValues(name));
                }
                addElement(added);
            }
        }
    }

    // ---- records ----

    /** The subbasin records the model computes, in the order added. */
    public List<MetRecord> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    /** Adds a record, replacing one of the same name. */
    public void addRecord(MetRecord record) {
        records.removeIf(r -> r.getName().equals(record.getName()));
        records.add(record);
    }

    /** A subbasin renamed in a basin: its records, elements and gages (radiation gages too) here take the new name. */
    public void renameSubbasin(String oldName, String newName) {
        for (MetRecord r : records) {
            if (r.getName().equals(oldName)) {
                r.rename(newName);
            }
        }
        for (MetElement e : elements) {
            if (e.getName().equals(oldName)) {
                e.setName(newName);
            }
        }
        for (Map<String, String> gages : List.of(windGages, humidityGages)) {
            if (gages.containsKey(oldName)) {
                gages.put(newName, gages.remove(oldName));
            }
        }
        for (RadiationMethod source : Arrays.asList(shortwaveSource, longwaveSource)) {
            if (source instanceof RadiationSource radiation && !radiation.getGage(oldName).isEmpty()) {
                radiation.setGage(newName, radiation.getGage(oldName));
                radiation.setGage(oldName, "");
            }
        }
    }

    /**
     * A subbasin renamed in one basin while another still has its name: the renamed one takes a copy of its record's precipitation
     * computation (as a run copies it), of its evapotranspiration and snow data and of its wind, humidity and radiation gages.
     */
    public void copySubbasin(String oldName, String newName) {
        if (findRecord(oldName) instanceof MetDataset old && old.getComputation() != null && precipitation instanceof BasePrecipMethod method) {
            MetDataset copy = new MetDataset(this, newName);
            method.copyComputationFor(old.getComputation(), copy, dataContext);
            addRecord(copy);
        }
        if (getElement(oldName) != null) {
            MetElement copy = new MetElement(newName);
            if (getElement(oldName).getEvapData() instanceof MonthlyValues evap) {
                MonthlyValues values = new MonthlyValues(newName);
                String[] rates = new String[12];
                String[] coefficients = new String[12];
                for (int month = 1; month <= 12; month++) {
                    rates[month - 1] = evap.getRate(month).isDefined() ? evap.getRate(month).toString() : "";
                    coefficients[month - 1] = evap.getCoefficient(month).isDefined() ? evap.getCoefficient(month).toString() : "";
                }
                values.setRates(rates, 12);
                values.setCoefficients(coefficients, 12);
                copy.setEvapData(values);
            }
            if (getElement(oldName).getSnowData() instanceof SubbasinRow snow) {
                SubbasinRow row = snow instanceof SnowParamRow ? new SnowParamRow(newName) : new SubbasinRow(newName);
                snow.getValues().forEach((key, value) -> row.set(key, key.equals("subbasinName") ? newName : value));
                copy.setSnowData(row);
            }
            addElement(copy);
        }
        for (Map<String, String> gages : List.of(windGages, humidityGages)) {
            if (gages.containsKey(oldName)) {
                gages.put(newName, gages.get(oldName));
            }
        }
        for (RadiationMethod source : Arrays.asList(shortwaveSource, longwaveSource)) {
            if (source instanceof RadiationSource radiation && !radiation.getGage(oldName).isEmpty()) {
                radiation.setGage(newName, radiation.getGage(oldName));
            }
        }
    }

    /**
     * A gage renamed in the project: the methods that read gages of its type name it anew (the
     * subbasins' precipitation, wind, humidity and radiation gages, and the interpolated methods'
     * gage sets).
     */
    public void renameGage(String oldName, String newName, GageType type) {
        for (MetRecord r : records) {
            if (type == GageType.PRECIP_GAGE && r instanceof MetDataset d && d.getComputation() instanceof GagePrecip gages) {
                gages.renameGage(oldName, newName);
            }
        }
        for (Map<String, String> gages : type == GageType.WINDSPEED ? List.of(windGages)
                : type == GageType.HUMIDITY ? List.of(humidityGages) : List.<Map<String, String>>of()) {
            gages.replaceAll((subbasin, gage) -> gage.equals(oldName) ? newName : gage);
        }
        List<PrecipGageSet> sets = new ArrayList<>();
        if (precipitation instanceof InterpolatedPrecipController interpolated) {
            sets.add(interpolated.getGageSource().getGageSet());
        }
        if (windSource instanceof GageInterpolator interpolated) {
            sets.add(interpolated.getGageSet());
        }
        for (RadiationMethod source : Arrays.asList(shortwaveSource, longwaveSource)) {
            if (source instanceof RadiationSource radiation && radiation.getGageType() == type) {
                radiation.renameGage(oldName, newName);
            }
            if (source instanceof SeriesRadiation series) {
                sets.add(series.getGageSet());
            }
        }
        for (PrecipGageSet set : sets) {
            if (set != null && set.getGageType() == type) {
                set.renameGage(oldName, newName);
            }
        }
    }

    /**
     * A grid renamed in the project: the methods that read grids of its type name it anew (the
     * precipitation, temperature, radiation, wind and dew point methods, gridded Hamon, the
     * temperature index grid, the gridded snow table's initial grids, and the interpolated
     * precipitation's bias grid).
     */
    public void renameGrid(String oldName, String newName, GridType type) {
        if (precipitation instanceof BasePrecipMethod method) {
            method.renameDataSource(oldName, newName, type);
        }
        if (temperatureSource != null) {
            temperatureSource.updateSourceName(oldName, newName, type);
        }
        for (RadiationMethod source : Arrays.asList(shortwaveSource, longwaveSource)) {
            if (source != null) {
                source.renameReference(oldName, newName, type);
            }
        }
        if (windSource instanceof WindController wind) {
            wind.renameItem(oldName, newName, type);
        }
        if (humiditySource instanceof PatternRecord humidity) {
            humidity.onReferenceChanged(oldName, newName, type);
        }
        if (type == GridType.TEMPERATURE && etMethod instanceof GriddedHamon hamon && hamon.getTemperatureGridName().equals(oldName)) {
            hamon.setTemperatureGridName(newName);
        }
        if (type == GridType.TEMPERATURE && snowModel instanceof TemperatureIndexModel index && index.getGridName().equals(oldName)) {
            index.setGridName(newName);
        }
        // an interpolated precipitation's gage set holds its bias grid in a final field: the set is made anew from its lines, as its file makes it
        if (type == GridType.PRECIPITATION_NORMAL && precipitation instanceof InterpolatedPrecipController interpolated
                && interpolated.getGageSource().getGageSet() != null && oldName.equals(interpolated.getGageSource().getGageSet().getBiasGrid())) {
            StringWriter text = new StringWriter();
            interpolated.getGageSource().getGageSet().writeDetails(new PrintWriter(text));
            List<PropertyEntry> entries = new ArrayList<>();
            DataTimeUtil.readBlock(new BufferedReader(new StringReader(text.toString())), entries, false, false);
            entries.replaceAll(e -> e.key.equals("BiasGrid") ? new PropertyEntry(e.key, newName) : e);
            interpolated.setGageSet(PrecipGageSet.fromProperties(entries));
        }
        String initial = Map.of(GridType.SNOW_WATER_EQUIVALENT, "initSwe", GridType.COLD_CONTENT, "initCc",
                GridType.LIQUID_WATER_CONTENT, "initLw", GridType.COLD_CONTENT_ATI, "initCcAti",
                GridType.MELT_RATE_ATI, "initMelt").get(type);
        for (MetElement e : elements) {
            if (e.getSnowData() instanceof SnowParamRow row && oldName.equals(row.getValues().get(initial))) {
                row.set(initial, newName);
            }
        }
    }

    /** The record of the named subbasin, or null. */
    public MetRecord findRecord(String name) {
        for (MetRecord r : records) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The record of the named subbasin as the humidity methods read it: the run's humidity record
     * (see startGages) when there is one, otherwise the model's record (findRecord).
     */
    public MetRecord getRecord(String name) {
        for (MetRecord r : humidityRecords) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return findRecord(name);
    }

    @Override
    public List<Object> getSnowData() {
        List<Object> list = new ArrayList<>();
        for (MetElement e : elements) {
            if (e.getSnowData() != null) {
                list.add(e.getSnowData());
            }
        }
        return list;
    }

    @Override
    public List<Object> getEvapData() {
        List<Object> list = new ArrayList<>();
        for (MetElement e : elements) {
            if (e.getEvapData() != null) {
                list.add(e.getEvapData());
            }
        }
        return list;
    }

    /** Named lists of settings (such as the weighted gages), keyed by their data key. */
    public Map<Object, List<?>> getSettings() {
        return settings;
    }

    // ---- methods ----

    public PrecipMethod getPrecipMethod() {
        return precipMethod;
    }

    /** The precipitation method object (a HypotheticalStorm, FrequencyHypotheticalMethod ...). */
    public Object getPrecipitation() {
        return precipitation;
    }

    /**
     * Sets the precipitation method and its method object; the subbasins' computations of the
     * method object it replaces go with it.
     */
    public void setPrecipitation(PrecipMethod method, Object precipitation) {
        if (precipitation != this.precipitation) {
            records.removeIf(r -> r instanceof MetDataset);
        }
        this.precipMethod = method == null ? PrecipMethod.NONE_PRECIP : method;
        this.precipitation = precipitation;
        tell(a -> a.precipitationChanged(precipitation instanceof PrecipitationParameters p ? p : null));
        tell(a -> a.averageMethodChanged(precipMethod));
    }

    /** Gives the model a new method object of that precipitation method and returns it. */
    public Object setPrecipMethod(PrecipMethod method) {
        Object precip = PrecipMethod.createMethod(method, this);
        setPrecipitation(method, precip);
        return precip;
    }

    /** Gives the model a new evapotranspiration method object of that type and returns it. */
    public Object setEtMethod(EtMethodType type) {
        etMethod = switch (type) {
            case GRIDDED_HAMON -> new GriddedHamon(this);
        };
        tell(a -> a.evapotranspirationParametersChanged((EtParameters) etMethod));
        return etMethod;
    }

    /** The evapotranspiration method object setEtMethod made; null when none. */
    public Object getEtMethod() {
        return etMethod;
    }

    public MetMethodType getTemperatureMethod() {
        return temperatureMethod;
    }

    /** Sets the air temperature method; a changed method gives the model a new method object. */
    public void setTemperatureMethod(MetMethodType method) {
        MetMethodType old = temperatureMethod;
        this.temperatureMethod = method == null ? MetMethodType.NO_TEMPERATURE : method;
        if (old != temperatureMethod || temperatureSource == null) {
            temperatureSource = hms.model.met.temperature.MetMethod.create(temperatureMethod, this);
        }
        tell(a -> a.temperatureChanged(temperatureMethod));
    }

    /**
     * The temperature method the model's other methods read air temperature from (the humidity
     * methods turn dew point into relative humidity with it).
     */
    public hms.model.met.temperature.MetMethod getDefaultSource() {
        return temperatureSource;
    }

    public void setDefaultSource(hms.model.met.temperature.MetMethod source) {
        this.temperatureSource = source;
    }

    /** The air temperature (degrees C) at a place and step, from the temperature method. */
    public double getTemperature(Locatable place, TimeStep step) {
        return getDefaultSource().getValue(place, step);
    }

    /** The step, grid name and temperature grid getCellTemperature read last; null before its first read. */
    private TimeStep cellGridStep;
    private String cellGridName;
    private GridData cellGridData;

    /**
     * The air temperature (degrees C) of the grid cell at the cell's location over the step,
     * from the gridded temperature method's grid (read once per step); NaN when the method is not
     * gridded or the grid has no value for the cell.
     */
    public double getCellTemperature(hms.model.basin.CellLocation cell, TimeStep step) {
        if (!(temperatureSource instanceof TemperatureGridMet gridded)) {
            return Double.NaN;
        }
        if (!step.equals(cellGridStep) || !java.util.Objects.equals(gridded.getGridName(), cellGridName)) {
            GridRecord record = ModelRegistry.getRecordStore().getGridRecord(gridded.getGridName(),
                    GridType.TEMPERATURE);
            hec.heclib.util.intContainer status = new hec.heclib.util.intContainer();
            if (record != null) {
                // the record's read cursor is past the run: the method read the whole run at its start
                record.resetIndex();
            }
            cellGridData = record == null ? null : record.getGridDataBetween(
                    HecTimeUtil.toHecTime(step.getStartTime()), HecTimeUtil.toHecTime(step.getEndTime()),
                    2, status);
            if (status.value != 0) {
                cellGridData = null;
            }
            cellGridStep = step;
            cellGridName = gridded.getGridName();
        }
        double value = cellGridData == null ? Double.NaN : cell.getValueIn(cellGridData);
        return value == -Float.MAX_VALUE ? Double.NaN : value;
    }

    /**
     * The potential evapotranspiration over the step at the named subbasin (MM, or IN in English
     * units), by the monthly average method: the subbasin's rate for the month the step starts in
     * (a depth per month) times the month's pan coefficient, spread evenly over the month's days.
     * 0 without that method or monthly values for the subbasin; a month with no rate or coefficient
     * gives none. Under gridded Hamon, Hamon's equation over the cells of its temperature grid
     * under the subbasin (GriddedHamon.potentialEt).
     */
    public double getPotentialEt(String subbasinName, TimeStep step) {
        if (etMethod instanceof GriddedHamon hamon) {
            double et = hamon.potentialEt(getTemperatureLocation(subbasinName), step);
            return getUnitSystem() == 1 ? et / 25.4 : et;
        }
        MetElement element = getElement(subbasinName);
        if (evapotranspirationMethod != EvapotranspirationMethod.MONTHLY_EVAP || element == null
                || !(element.getEvapData() instanceof MonthlyValues values)) {
            return 0.0;
        }
        int month = step.getStart().getMonthValue();
        if (!values.getRate(month).isDefined() || !values.getCoefficient(month).isDefined()) {
            return 0.0;
        }
        int days = YearMonth.from(step.getStart()).lengthOfMonth();
        return values.getRate(month).value() * values.getCoefficient(month).value() / days
                * step.getIntervalMinutes() / 1440.0;
    }

    /** The humidity method (gage relative humidity or gridded dew point) of the model. */
    public MetSource getSource() {
        return humiditySource;
    }

    public void setSource(MetSource source) {
        this.humiditySource = source;
    }

    public ShortwaveMethod getShortwaveMethod() {
        return shortwaveMethod;
    }

    /** Sets the shortwave method; a changed method gives the model a new method object. */
    public void setShortwaveMethod(ShortwaveMethod method) {
        ShortwaveMethod old = shortwaveMethod;
        this.shortwaveMethod = method == null ? ShortwaveMethod.NO_SHORTWAVE : method;
        if (old != shortwaveMethod || shortwaveSource == null) {
            shortwaveSource = RadiationMethod.create(shortwaveMethod, this);
        }
        tell(a -> a.solarChanged(shortwaveSource));
    }

    /** The shortwave method object (Bristow-Campbell); null for a method without one. */
    private RadiationMethod shortwaveSource;

    public RadiationMethod getShortwaveSource() {
        return shortwaveSource;
    }

    /**
     * The mean shortwave radiation (W/M2) over the step at the named subbasin, from the shortwave
     * method of the run being computed; NaN without one.
     */
    public double getShortwaveRadiation(String subbasinName, TimeStep step) {
        RadiationRecord record =
                shortwaveSource == null ? null : shortwaveSource.getRecord(subbasinName);
        return record == null ? Double.NaN : record.getValueAt(step);
    }

    public LongwaveMethod getLongwaveMethod() {
        return longwaveMethod;
    }

    public void setLongwaveMethod(LongwaveMethod method) {
        LongwaveMethod old = longwaveMethod;
        this.longwaveMethod = method == null ? LongwaveMethod.NO_LONGWAVE : method;
        if (old != longwaveMethod || longwaveSource == null) {
            longwaveSource = LongwaveRadiation.create(longwaveMethod, this);
        }
    }

    /** The long-wave method object; null without one. */
    private RadiationMethod longwaveSource;

    public RadiationMethod getLongwaveSource() {
        return longwaveSource;
    }

    /**
     * The mean long-wave radiation (W/M2) over the step at the named subbasin, from the long-wave
     * method of the run being computed; NaN without one.
     */
    public double getLongwaveRadiation(String subbasinName, TimeStep step) {
        RadiationRecord record =
                longwaveSource == null ? null : longwaveSource.getRecord(subbasinName);
        return record == null ? Double.NaN : record.getValueAt(step);
    }

    /** The wind speed method object (gage wind ...); null without one. */
    private WindMetComponent windSource;

    public WindMetComponent getWindSource() {
        return windSource;
    }

    public void setWindSource(WindMetComponent source) {
        this.windSource = source;
    }

    /**
     * The wind speed (M/S) at the place over the step, from the wind method; NaN without one. A
     * gridded method reads the cells under the place (see GridPlace).
     */
    public double getWindSpeed(Locatable place, TimeStep step) {
        return windSource == null ? Double.NaN : windSource.getValue(GridPlace.of(place), step);
    }

    /**
     * The relative humidity (fraction) at the place over the step, from the humidity method; NaN
     * without one. A gridded method reads the cells under the place (see GridPlace); gage
     * humidity is read in percent.
     */
    public double getRelativeHumidity(Locatable place, TimeStep step) {
        double humidity = humiditySource == null ? Double.NaN : humiditySource.getRelativeHumidity(GridPlace.of(place), step);
        return humiditySource instanceof GageHumidityMet ? humidity / 100.0 : humidity;
    }

    /**
     * A subbasin's outline as the gridded wind and dew point methods sample their grids: the cells
     * under it, with no element series of its own (the subbasin records hold the precipitation's),
     * so the methods read the grid of the step; the interpolated wind method fills its element at
     * the outline's longitude and latitude (its shape not valid, so not over a grid).
     */
    private static final class GridPlace extends ElementLocation {

        /** The place, whose longitude and latitude the gage interpolation takes. */
        private final Locatable place;

        private GridPlace(Locatable place) {
            super(place.getShape().getName(), place.getGeometry());
            this.place = place;
        }

        @Override
        public double getFromCanvasX() {
            return place.getFromCanvasX();
        }

        @Override
        public double getFromCanvasY() {
            return place.getFromCanvasY();
        }

        static Locatable of(Locatable place) {
            return place instanceof ElementLocation ? new GridPlace(place) : place;
        }

        @Override
        public boolean hasValidShape() {
            return false;
        }
    }

    /** Sets the shortwave method object the runs compute the short-wave radiation with. */
    public void setShortwaveSource(RadiationMethod source) {
        this.shortwaveSource = source;
    }

    public WindMethod getWindMethod() {
        return windMethod;
    }

    /** Sets the wind speed method; a changed method gives the model a new method object. */
    public void setWindMethod(WindMethod method) {
        WindMethod old = windMethod;
        this.windMethod = method == null ? WindMethod.NO_WIND : method;
        if (old != windMethod || windSource == null) {
            windSource = WindController.create(windMethod, this);
        }
    }

    public PressureMethod getPressureMethod() {
        return pressureMethod;
    }

    public void setPressureMethod(PressureMethod method) {
        this.pressureMethod = method == null ? PressureMethod.NO_PRESSURE : method;
    }

    public DewPointMethod getDewPointMethod() {
        return dewPointMethod;
    }

    /** Sets the humidity (dew point) method; a changed method gives the model a new method object. */
    public void setDewPointMethod(DewPointMethod method) {
        DewPointMethod old = dewPointMethod;
        this.dewPointMethod = method == null ? DewPointMethod.NO_DEW_POINT : method;
        if (old != dewPointMethod || humiditySource == null) {
            humiditySource = PatternRecord.create(dewPointMethod, this);
        }
        tell(a -> a.vaporChanged(humiditySource instanceof VaporParameters v ? v : null));
    }

    /** The snowmelt method, NONE when the model has none. */
    public SnowMethod getSnowMethod() {
        return snowMethod;
    }

    /** Sets the snowmelt method and its model object, telling the listeners when the method changes. */
    public void setSnowMethod(SnowMethod method, Object model) {
        SnowMethod old = snowMethod;
        snowMethod = method == null ? SnowMethod.NONE : method;
        snowModel = model;
        if (method != null && !method.equals(old)) {
            for (MetListener l : listeners) {
                l.snowMethodChanged(method);
            }
        }
    }

    /** The snowmelt model object (a TemperatureIndexModel ...), or null. */
    public Object getSnowModel() {
        return snowModel;
    }

    public EvapotranspirationMethod getEvapotranspirationMethod() {
        return evapotranspirationMethod;
    }

    /** Sets the evapotranspiration method, in place of a gridded Hamon method setEtMethod gave. */
    public void setEvapotranspirationMethod(EvapotranspirationMethod method) {
        etMethod = null;
        EvapotranspirationMethod old = evapotranspirationMethod;
        this.evapotranspirationMethod = method == null ? EvapotranspirationMethod.NONE_EVAPOTRANS : method;
        tell(a -> a.evapotranspirationMethodChanged(evapotranspirationMethod));
        if (old != evapotranspirationMethod) {
            for (MetListener l : listeners) {
                l.metMethodChanged(hms.model.met.method.MetMethod.UNKNOWN);
            }
        }
    }

    /** The project's grids, which the model's gridded methods read and keep their own grids among. */
    public GridManager getCatalog() {
        return ModelRegistry.getGridManager();
    }

    /** The project's grids (getCatalog), as the wind methods name them. */
    public GridManager getBasin() {
        return getCatalog();
    }

    // ---- index and listeners ----

    private GridInfo gridInfo;

    /** The grid the model's gridded data lie on; null while it has none. */
    public GridInfo getGridInfo() {
        return gridInfo;
    }

    public void setGridInfo(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    /**
     * Before the subbasins compute a step of a basin compute: each subbasin (Subbasin2) takes this
     * model as the one it computes with. Returns 0, or -1 when the compute was stopped.
     */
    public int preCompute(List subbasins, int step, HecTime time, int interval) {
        if (Thread.currentThread().isInterrupted()) {
            return -1;
        }
        for (Object o : subbasins) {
            ((Subbasin2) o).setMetModel(this);
        }
        if (step == 1 && (startPrecipitation(subbasins) < 0 || startTemperature(subbasins) < 0)) {
            return -1;
        }
        if (step == 1) {
            startGages(subbasins);
        }
        // the wind and humidity methods check their settings (a gridded method's grid) at the run's start
        if (step == 1 && ((windSource instanceof WindController wind && wind.countErrors(temperatureRecords) > 0)
                || (humiditySource instanceof PatternRecord humidity
                        && humidity.validate(temperatureRecords) > 0))) {
            return -1;
        }
        if (shortwaveSource != null) {
            // each subbasin's shortwave radiation over the step, computed in time order
            HecTime stepStart = new HecTime(time);
            stepStart.addMinutes(-interval);
            for (MetRecord record : temperatureRecords) {
                RadiationRecord radiation = shortwaveSource.getRecord(record.getIdentifier());
                if (radiation != null) {
                    radiation.getValueAt(TimeStep.of(stepStart, interval));
                }
            }
        }
        if (runDatasets != null && precipitation instanceof BasePrecipMethod method) {
            HecTime start = new HecTime(time);
            start.addMinutes(-interval);
            if (method.computeFor(runDatasets, TimeStep.of(start, interval)) != 0) {
                return -1;
            }
        }
        return 0;
    }

    /** The subbasin datasets of the run being computed; null while none is. */
    private List<MetDataset> runDatasets;

    /**
     * The run's first step: the precipitation method makes one dataset for each subbasin (its
     * computation copied from the one the met file gave the subbasin, or made new) over the
     * run's window, checks them and computes the storms that are computed for the whole run.
     * 0, or -1 when the method has a problem or fails (its messages tell which).
     */
    private int startPrecipitation(List subbasins) {
        runDatasets = null;
        // without a precipitation method the subbasins have none
        if (subbasins.isEmpty() || precipMethod == PrecipMethod.NONE_PRECIP) {
            return 0;
        }
        if (!(precipitation instanceof BasePrecipMethod method)) {
            return -1;
        }
        Project2 run = ((BasinElement4) subbasins.get(0)).getRun();
        method.setProject(run);
        method.getContext().setBasinModel(run.getProject().getBasinProxy(((BasinElement4) subbasins.get(0)).getNetwork().getName()));
        List<MetDataset> datasets = new ArrayList<>();
        for (Object o : subbasins) {
            BasinLink link = (BasinLink) o;
            MetRecord prior = findRecord(link.getName());
            MetDataset dataset = new MetDataset(this, link);
            dataset.setProject(run);
            if (prior instanceof MetDataset old && old.getComputation() != null) {
                method.copyComputationFor(old.getComputation(), dataset, dataContext);
            } else {
                method.createComputationFor(dataset);
            }
            if (dataset.getComputation() == null) {
                return -1;
            }
            dataset.getComputation().setTimeWindow(run.getStartTime().getLocalDateTime(),
                    run.getEndTime().getLocalDateTime(), run.getTimeInterval());
            addRecord(dataset);
            datasets.add(dataset);
        }
        if (method.validate(datasets) > 0) {
            return -1;
        }
        method.prepare(datasets);
        if (method.compute(datasets, name) < 0) {
            return -1;
        }
        runDatasets = datasets;
        return 0;
    }

    /** The subbasin records the temperature method computes in the run being computed. */
    private List<MetRecord> temperatureRecords = new ArrayList<>();

    /**
     * The run's first step: a record of each subbasin, placed at the subbasin's outline; the
     * shortwave method makes its radiation records for them and checks its parameters, and the
     * temperature method makes its element computer for each, checks them and computes their air
     * temperature over the run's window. 0, or -1 when a method has a problem (its messages tell
     * which).
     */
    private int startTemperature(List subbasins) {
        temperatureRecords = new ArrayList<>();
        if (shortwaveMethod == ShortwaveMethod.SHAPIRO_SHORTWAVE || shortwaveMethod == ShortwaveMethod.REDUCED_SOLAR_CONSTANT) {
            // short-wave methods with no equations here
            ErrorProcessor.notifyError(22426, new Object[] {name, shortwaveMethod.name()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        if ((temperatureSource == null && shortwaveSource == null && longwaveSource == null
                && !(etMethod instanceof GriddedHamon))
                || subbasins.isEmpty()) {
            return 0;
        }
        Project2 run = ((BasinElement4) subbasins.get(0)).getRun();
        for (Object o : subbasins) {
            BasinElement4 element = (BasinElement4) o;
            MetRecord record = new MetRecord(this, element.getName());
            record.setProject(run);
            record.setLocation(new ElementLocation(element.getName(), element.getGeometry())
                    .setCoordinateSystem(element instanceof BasinElement2 e && e.getBasin() != null
                            ? e.getBasin().getSpatialProperties().getWkt() : ""));
            temperatureRecords.add(record);
        }
        if (temperatureSource != null) {
            for (MetRecord record : temperatureRecords) {
                temperatureSource.createComputerFor(record);
            }
            if (temperatureSource.countErrors(temperatureRecords) > 0) {
                return -1;
            }
            temperatureSource.prepareRun(temperatureRecords);
            try {
                temperatureSource.computeTemperatures(temperatureRecords, name, Set.of());
            } catch (ComputeException | ModelException e) {
                return -1;
            }
        }
        if (shortwaveSource != null) {
            // the shortwave method's records compute the subbasins' radiation step by step (preCompute)
            shortwaveSource.initializeCompute(temperatureRecords);
            if (shortwaveSource.validate(temperatureRecords) > 0) {
                return -1;
            }
        }
        if (longwaveSource != null) {
            longwaveSource.initializeCompute(temperatureRecords);
            if (longwaveSource.validate(temperatureRecords) > 0) {
                return -1;
            }
        }
        return 0;
    }

    /** The gage each subbasin's wind speed is read from under the gage wind method, by subbasin name. */
    private final Map<String, String> windGages = new TreeMap<>();
    /** The gage each subbasin's relative humidity is read from under the gage humidity method, by subbasin name. */
    private final Map<String, String> humidityGages = new TreeMap<>();
    /** The subbasin records the gage humidity method serves in the run being computed. */
    private List<MetRecord> humidityRecords = new ArrayList<>();

    /** The wind speed gage of the named subbasin; "" for none. */
    public String getWindGage(String subbasinName) {
        return windGages.getOrDefault(subbasinName, "");
    }

    /** Sets the wind speed gage of the named subbasin; an empty name takes it away. */
    public void setWindGage(String subbasinName, String gageName) {
        if (gageName == null || gageName.isEmpty()) {
            windGages.remove(subbasinName);
        } else {
            windGages.put(subbasinName, gageName);
        }
    }

    /** The relative humidity gage of the named subbasin; "" for none. */
    public String getHumidityGage(String subbasinName) {
        return humidityGages.getOrDefault(subbasinName, "");
    }

    /** Sets the relative humidity gage of the named subbasin; an empty name takes it away. */
    public void setHumidityGage(String subbasinName, String gageName) {
        if (gageName == null || gageName.isEmpty()) {
            humidityGages.remove(subbasinName);
        } else {
            humidityGages.put(subbasinName, gageName);
        }
    }

    /**
     * The run's first step: under the gage wind method each subbasin with a wind gage gets an
     * element reading that gage over the run's window on its record; under the gage humidity
     * method each subbasin with a humidity gage gets a humidity record (at the subbasin's outline,
     * for its air temperature) whose element reads that gage. A subbasin without a gage gets no
     * element, which the method reports when asked for its value. Under the interpolated wind
     * method each subbasin's record gets an element, which the method's gages fill at its place.
     */
    private void startGages(List subbasins) {
        humidityRecords = new ArrayList<>();
        List<MetRecord> windRecords = new ArrayList<>();
        for (Object o : subbasins) {
            BasinElement4 element = (BasinElement4) o;
            String subbasin = element.getName();
            Project2 run = element.getRun();
            if (windSource instanceof GageWindSpeed wind && windGages.containsKey(subbasin)) {
                MetRecord record = findRecord(subbasin);
                if (record == null) {
                    record = new MetRecord(this, subbasin);
                    addRecord(record);
                }
                record.setProject(run);
                GageWindElement gage = (GageWindElement) wind.createElement(record);
                gage.setGageName(windGages.get(subbasin));
                record.setElement(gage);
                gage.refresh(run);
            }
            if (windSource instanceof InterpolatedWindController wind) {
                MetRecord record = findRecord(subbasin);
                if (record == null) {
                    record = new MetRecord(this, subbasin);
                    addRecord(record);
                }
                record.setProject(run);
                // at the subbasin's place, where the gage controller fills the element (it makes no grid)
                record.setLocation(GridPlace.of(getTemperatureLocation(subbasin)));
                record.setElement(wind.createElement(record));
                windRecords.add(record);
            }
            if (humiditySource instanceof GageHumidityMet humidity && humidityGages.containsKey(subbasin)) {
                MetRecord record = new MetRecord(this, subbasin);
                record.setProject(run);
                record.setLocation(new ElementLocation(subbasin, element.getGeometry()));
                GageHumidityElement gage =
                        (GageHumidityElement) humidity.createElement(record);
                gage.setGageName(humidityGages.get(subbasin));
                record.setElement(gage);
                gage.initializeRun(run);
                humidityRecords.add(record);
            }
        }
        // the interpolated wind method's elements take their gages' speeds over the run's window
        if (windSource instanceof InterpolatedWindController wind && wind.countErrors(windRecords) == 0) {
            wind.initialize(windRecords);
            // initialize fills them before it takes the run from the records: fill them again for the run
            wind.getInterpolator().update(wind.getProject());
            for (MetRecord record : windRecords) {
                ((GageWindElement) ((InterpolatedWindSpeed) record.getElement()).getDelegate()).refresh(record.getProject());
            }
        }
    }

    /** Where the temperature method computes the named subbasin's air temperature; null for nowhere. */
    public Locatable getTemperatureLocation(String subbasinName) {
        for (MetRecord record : temperatureRecords) {
            if (record.getName().equals(subbasinName)) {
                return record.getLocation();
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    /** Sets the current index (time step) and tells the listeners. */
    public void setIndex(int index) {
        this.index = index;
        for (MetListener l : listeners) {
            l.onIndexChanged(index);
        }
    }

    @Override
    public void addMetListener(MetListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeMetListener(MetListener listener) {
        listeners.remove(listener);
    }

    // ---- met file ----

    /**
     * Writes the model to its file, in the form of the project's other component files: the
     * model's block (name, description, unit system, the method of each component and the basins
     * it applies to), the precipitation method's own block, and one block for each subbasin whose
     * precipitation computation has settings of its own. 0 when written, -1 when the file could
     * not be written.
     */
    public int write(String path) {
        try (PrintWriter out = new PrintWriter(new FileWriter(path))) {
            out.println("Meteorology: " + name);
            if (!description.isEmpty()) {
                out.println("     Description: " + description);
            }
            out.println("     Version: " + VersionInfo.currentVersion(3));
            if (unitSystem >= 0) {
                out.println("     Unit System: " + unitSystem);
            }
            out.println("     Set Missing Data to Default: " + (missingDataAllowed ? "Yes" : "No"));
            out.println("     Precipitation Method: " + precipMethod);
            out.println("     Air Temperature Method: " + temperatureMethod.name());
            out.println("     Short-Wave Radiation Method: " + shortwaveMethod.name());
            out.println("     Long-Wave Radiation Method: " + longwaveMethod.name());
            out.println("     Wind Speed Method: " + windMethod.name());
            out.println("     Atmospheric Pressure Method: " + pressureMethod.name());
            out.println("     Dew Point Method: " + dewPointMethod.name());
            out.println("     Snowmelt Method: " + snowMethod.name());
            out.println("     Evapotranspiration Method: " + evapotranspirationMethod.name());
            if (etMethod instanceof GriddedHamon hamon) {
                out.println("     Gridded Hamon Temperature Grid: " + hamon.getTemperatureGridName());
                out.println("     Gridded Hamon Coefficient: " + hamon.getCoefficient());
            }
            if (snowModel instanceof TemperatureIndexModel index) {
                out.println("     Temperature Index Grid: " + index.getGridName());
                out.println("     Temperature Index Grid Shift: " + index.getGridShift());
            }
            for (String basinName : basinNames) {
                out.println("     Use Basin Model: " + basinName);
            }
            out.println("End:");
            if (precipitation instanceof BasePrecipMethod method) {
                method.print(out);
            }
            if (shortwaveSource != null) {
                out.println();
                out.println("Short-Wave Radiation Method Parameters: " + shortwaveMethod.name());
                shortwaveSource.write(out);
            }
            if (longwaveSource != null) {
                out.println();
                out.println("Long-Wave Radiation Method Parameters: " + longwaveMethod.name());
                longwaveSource.write(out);
            }
            if (temperatureSource != null && temperatureMethod != MetMethodType.NO_TEMPERATURE) {
                out.println();
                out.println("Air Temperature Method Parameters: " + temperatureMethod.name());
                temperatureSource.writeParameters(out);
            }
            if (windSource instanceof WindController wind) {
                out.println();
                out.println("Wind Speed Method Parameters: " + windMethod.name());
                wind.writeTo(out);
            }
            if (humiditySource instanceof PatternRecord humidity) {
                out.println();
                out.println("Dew Point Method Parameters: " + dewPointMethod.name());
                humidity.writeProperties(out);
            }
            for (Map.Entry<String, String> gage : windGages.entrySet()) {
                out.println();
                out.println("Subbasin Wind Speed: " + gage.getKey());
                out.println("     Gage: " + gage.getValue());
                out.println("End:");
            }
            for (Map.Entry<String, String> gage : humidityGages.entrySet()) {
                out.println();
                out.println("Subbasin Humidity: " + gage.getKey());
                out.println("     Gage: " + gage.getValue());
                out.println("End:");
            }
            for (MetRecord record : records) {
                if (record instanceof MetDataset dataset && dataset.getComputation() != null) {
                    StringWriter lines = new StringWriter();
                    PrintWriter blockOut = new PrintWriter(lines);
                    dataset.getComputation().writeTo(blockOut);
                    blockOut.flush();
                    if (!lines.toString().isBlank()) {
                        out.println();
                        out.println("Subbasin: " + record.getName());
                        out.print(lines);
                        out.println("End:");
                    }
                }
            }
            for (MetElement element : elements) {
                if (element.getEvapData() instanceof MonthlyValues evap) {
                    StringBuilder rates = new StringBuilder();
                    StringBuilder coefficients = new StringBuilder();
                    for (int month = 1; month <= 12; month++) {
                        String sep = month == 1 ? "" : ", ";
                        rates.append(sep).append(evap.getRate(month).isDefined() ? evap.getRate(month).toString() : "");
                        coefficients.append(sep).append(evap.getCoefficient(month).isDefined()
                                ? evap.getCoefficient(month).toString() : "");
                    }
                    out.println();
                    out.println("Subbasin Evapotranspiration: " + element.getName());
                    out.println("     Monthly Rates: " + rates);
                    out.println("     Pan Coefficients: " + coefficients);
                    out.println("End:");
                }
                if (element.getSnowData() instanceof SubbasinRow snow) {
                    out.println();
                    out.println("Subbasin Snow: " + element.getName());
                    snow.getValues().forEach((key, value) -> {
                        if (!key.equals("subbasinName")) {
                            out.println("     " + Character.toUpperCase(key.charAt(0))
                                    + key.substring(1).replaceAll("([A-Z])", " $1") + ": " + value);
                        }
                    });
                    out.println("End:");
                }
            }
            out.println();
            return out.checkError() ? -1 : 0;
        } catch (IOException e) {
            ErrorProcessor.notifyError(10178, new Object[] {path},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
    }

    /**
     * Reads a met model from its file (see write): its settings, its precipitation method object
     * with the method's block, and the subbasin blocks, each given to the subbasin's computation.
     * Null when the file can't be read.
     */
    public static MetModel read(String path) {
        List<List<PropertyEntry>> blocks = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            List<PropertyEntry> block = new ArrayList<>();
            while (DataTimeUtil.readBlock(reader, block, false, true) > 0) {
                blocks.add(new ArrayList<>(block));
            }
        } catch (IOException e) {
            return null;
        }
        if (blocks.isEmpty() || !blocks.get(0).get(0).key.equalsIgnoreCase("Meteorology")) {
            return null;
        }
        MetModel model = new MetModel(blocks.get(0).get(0).value);
        model.setFileName(new File(path).getName());
        model.readPath = path;
        for (PropertyEntry e : blocks.get(0)) {
            String v = e.value;
            switch (e.key.toLowerCase(Locale.ROOT)) {
                case "description" -> model.setDescription(v);
                case "unitsystem" -> model.setUnitSystem(Integer.parseInt(v.trim()));
                case "setmissingdatatodefault" -> model.setMissingDataAllowed(v.equalsIgnoreCase("Yes"));
                case "precipitationmethod" -> model.setPrecipMethod(PrecipMethod.fromName(v));
                case "airtemperaturemethod" -> model.setTemperatureMethod(enumOf(MetMethodType.class, v));
                case "short-waveradiationmethod" -> model.setShortwaveMethod(enumOf(ShortwaveMethod.class, v));
                case "long-waveradiationmethod" -> model.setLongwaveMethod(enumOf(LongwaveMethod.class, v));
                case "windspeedmethod" -> model.setWindMethod(enumOf(WindMethod.class, v));
                case "atmosphericpressuremethod" -> model.setPressureMethod(enumOf(PressureMethod.class, v));
                case "dewpointmethod" -> model.setDewPointMethod(enumOf(DewPointMethod.class, v));
                case "snowmeltmethod" -> model.setSnowMethod(enumOf(SnowMethod.class, v), null);
                case "evapotranspirationmethod" -> model.setEvapotranspirationMethod(enumOf(EvapotranspirationMethod.class, v));
                case "usebasinmodel" -> model.addBasin(v);
                case "griddedhamontemperaturegrid" -> ((GriddedHamon)
                        model.setEtMethod(EtMethodType.GRIDDED_HAMON)).setTemperatureGridName(v);
                case "griddedhamoncoefficient" -> ((GriddedHamon) model.getEtMethod())
                        .setCoefficient(Double.parseDouble(v.trim()));
                case "temperatureindexgrid" -> model.temperatureIndexModel().setGridName(v);
                case "temperatureindexgridshift" -> model.temperatureIndexModel().setGridShift(v);
                default -> { }
            }
        }
        for (List<PropertyEntry> block : blocks.subList(1, blocks.size())) {
            String kind = block.get(0).key;
            if (kind.equalsIgnoreCase("PrecipMethodParameters")) {
                readPrecipBlock(model.getPrecipitation(), block);
            } else if (kind.equalsIgnoreCase("Short-WaveRadiationMethodParameters") && model.getShortwaveSource() != null) {
                model.getShortwaveSource().readProperties(block.subList(1, block.size()));
            } else if (kind.equalsIgnoreCase("Long-WaveRadiationMethodParameters") && model.getLongwaveSource() != null) {
                model.getLongwaveSource().readProperties(block.subList(1, block.size()));
            } else if (kind.equalsIgnoreCase("AirTemperatureMethodParameters") && model.getDefaultSource() != null) {
                model.getDefaultSource().readParameters(block.subList(1, block.size()));
            } else if (kind.equalsIgnoreCase("WindSpeedMethodParameters")
                    && model.getWindSource() instanceof WindController wind) {
                wind.readFrom(block.subList(1, block.size()));
            } else if (kind.equalsIgnoreCase("DewPointMethodParameters")
                    && model.getSource() instanceof PatternRecord humidity) {
                humidity.readProperties(block.subList(1, block.size()));
            } else if (kind.equalsIgnoreCase("SubbasinWindSpeed") || kind.equalsIgnoreCase("SubbasinHumidity")) {
                for (PropertyEntry e : block.subList(1, block.size())) {
                    if (e.key.equalsIgnoreCase("Gage") && kind.equalsIgnoreCase("SubbasinWindSpeed")) {
                        model.setWindGage(block.get(0).value, e.value.trim());
                    } else if (e.key.equalsIgnoreCase("Gage")) {
                        model.setHumidityGage(block.get(0).value, e.value.trim());
                    }
                }
            } else if (kind.equalsIgnoreCase("SubbasinEvapotranspiration")) {
                MetElement element = model.getElement(block.get(0).value);
                if (element == null) {
                    element = new MetElement(block.get(0).value);
                    model.addElement(element);
                }
                MonthlyValues evap = new MonthlyValues(element.getName());
                for (PropertyEntry e : block) {
                    String[] months = e.value.split(",", -1);
                    if (e.key.equalsIgnoreCase("MonthlyRates")) {
                        evap.setRates(trimmed(months), months.length);
                    } else if (e.key.equalsIgnoreCase("PanCoefficients")) {
                        evap.setCoefficients(trimmed(months), months.length);
                    }
                }
                element.setEvapData(evap);
            } else if (kind.equalsIgnoreCase("SubbasinSnow")) {
                MetElement element = model.getElement(block.get(0).value);
                if (element == null) {
                    element = new MetElement(block.get(0).value);
                }
                SubbasinRow snow = model.getSnowMethod() == SnowMethod.GRIDDED_TEMPERATURE_INDEX
                        ? new SnowParamRow(element.getName()) : new SubbasinRow(element.getName());
                for (PropertyEntry e : block.subList(1, block.size())) {
                    if (!e.key.equalsIgnoreCase("End")) {
                        snow.set(Character.toLowerCase(e.key.charAt(0)) + e.key.substring(1), e.value);
                    }
                }
                element.setSnowData(snow);
                model.addElement(element);
            } else if (kind.equalsIgnoreCase("Subbasin")
                    && model.getPrecipitation() instanceof BasePrecipMethod method) {
                MetDataset dataset = new MetDataset(model, block.get(0).value);
                Computation computation = method.createComputationFor(dataset);
                if (computation != null) {
                    readComputationBlock(computation, block.subList(1, block.size()));
                    model.addRecord(dataset);
                }
            }
        }
        return model;
    }

    /** The gridded temperature index snow model the file gives, made with the first of its lines. */
    private TemperatureIndexModel temperatureIndexModel() {
        if (!(snowModel instanceof TemperatureIndexModel)) {
            snowModel = new TemperatureIndexModel();
        }
        return (TemperatureIndexModel) snowModel;
    }

    /** Gives a precipitation method its block of the met file, through the method's own reader. */
    private static void readPrecipBlock(Object method, List<PropertyEntry> block) {
        switch (method) {
            case FrequencyHypotheticalMethod m -> m.loadFromRecords(block);
            case HypotheticalStorm m -> m.loadFrom(block);
            case GriddedPrecipitation m -> m.readProperties(block);
            case MetSimPrecipMethod m -> m.readProperties(block);
            case StormSource m -> m.readRecords(block);
            case Hmr52Storm m -> m.readRecords(block);
            case StandardProjectStorm m -> m.readRecords(block);
            case InterpolatedPrecipController m -> m.applyEvents(block);
            case null, default -> { }
        }
    }

    /** Gives a subbasin's computation its block of the met file, through its own reader. */
    private static void readComputationBlock(Computation computation,
            List<PropertyEntry> block) {
        for (PropertyEntry e : block) {
            if (e.key.equalsIgnoreCase("StormSize") && !e.value.isEmpty()) {
                computation.getStormSize().setText(e.value);
            }
        }
        switch (computation) {
            case FrequencyDepthSeries c -> c.parseRecords(block);
            case HypotheticalStormPrecip c -> c.applyEvents(block);
            case GagePrecip c -> c.readRecords(block);
            default -> { }
        }
    }

    private static String[] trimmed(String[] texts) {
        String[] result = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            result[i] = texts[i].trim();
        }
        return result;
    }

    private static <E extends Enum<E>> E enumOf(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /** Tells the model's MetAdapter listeners of a change to its methods. */
    private void tell(Consumer<MetAdapter> event) {
        for (MetListener l : listeners) {
            if (l instanceof MetAdapter adapter) {
                event.accept(adapter);
            }
        }
    }
}
