package hms.model.met;

import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.WindMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
    private hms.model.data.DataContext dataContext = new hms.model.data.DataContext();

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
        File file = new File(fileName);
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
    public hms.model.data.DataContext getDataContext() {
        return dataContext;
    }

    /** The model's data (see getDataContext). */
    public hms.model.data.DataContext getData() {
        return dataContext;
    }

    public void setDataContext(hms.model.data.DataContext dataContext) {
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

    /** The record of the named subbasin, or null. */
    public MetRecord findRecord(String name) {
        for (MetRecord r : records) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    public MetRecord getRecord(String name) {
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

    /** Sets the precipitation method and its method object. */
    public void setPrecipitation(PrecipMethod method, Object precipitation) {
        this.precipMethod = method == null ? PrecipMethod.NONE_PRECIP : method;
        this.precipitation = precipitation;
    }

    /** Gives the model a new method object of that precipitation method and returns it. */
    public Object setPrecipMethod(PrecipMethod method) {
        Object precip = PrecipMethod.createMethod(method, this);
        setPrecipitation(method, precip);
        return precip;
    }

    /** Gives the model a new evapotranspiration method object of that type and returns it. */
    public Object setEtMethod(hms.model.met.et.EtMethodType type) {
        etMethod = switch (type) {
            case GRIDDED_HAMON -> new hms.model.met.et.GriddedHamon(this);
        };
        return etMethod;
    }

    /** The evapotranspiration method object setEtMethod made; null when none. */
    public Object getEtMethod() {
        return etMethod;
    }

    public MetMethodType getTemperatureMethod() {
        return temperatureMethod;
    }

    public void setTemperatureMethod(MetMethodType method) {
        this.temperatureMethod = method == null ? MetMethodType.NO_TEMPERATURE : method;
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
    public double getTemperature(hms.model.Locatable place, hms.model.TimeStep step) {
        return getDefaultSource().getValue(place, step);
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

    public void setShortwaveMethod(ShortwaveMethod method) {
        this.shortwaveMethod = method == null ? ShortwaveMethod.NO_SHORTWAVE : method;
    }

    public LongwaveMethod getLongwaveMethod() {
        return longwaveMethod;
    }

    public void setLongwaveMethod(LongwaveMethod method) {
        this.longwaveMethod = method == null ? LongwaveMethod.NO_LONGWAVE : method;
    }

    public WindMethod getWindMethod() {
        return windMethod;
    }

    public void setWindMethod(WindMethod method) {
        this.windMethod = method == null ? WindMethod.NO_WIND : method;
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

    public void setDewPointMethod(DewPointMethod method) {
        this.dewPointMethod = method == null ? DewPointMethod.NO_DEW_POINT : method;
    }

    /** The snowmelt method, NONE when the model has none. */
    public SnowMethod getSnowMethod() {
        return snowMethod;
    }

    /** Sets the snowmelt method and its model object, telling the listeners when the method changes. */
    public void setSnowMethod(SnowMethod method, Object model) {
        SnowMethod old = snowMethod;
        snowMethod = method;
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

    public void setEvapotranspirationMethod(EvapotranspirationMethod method) {
        this.evapotranspirationMethod = method == null ? EvapotranspirationMethod.NONE_EVAPOTRANS : method;
    }

    // ---- index and listeners ----

    private hec.heclib.grid.GridInfo gridInfo;

    /** The grid the model's gridded data lie on; null while it has none. */
    public hec.heclib.grid.GridInfo getGridInfo() {
        return gridInfo;
    }

    public void setGridInfo(hec.heclib.grid.GridInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    /**
     * Before the subbasins compute a step of a basin compute: each subbasin (Subbasin2) takes this
     * model as the one it computes with. Returns 0, or -1 when the compute was stopped.
     */
    public int preCompute(List subbasins, int step, hec.heclib.util.HecTime time, int interval) {
        if (Thread.currentThread().isInterrupted()) {
            return -1;
        }
        for (Object o : subbasins) {
            ((hms.model.basin.Subbasin2) o).setMetModel(this);
        }
        return 0;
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

    @Override
    public String toString() {
        return name;
    }
}
