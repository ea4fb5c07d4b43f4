package hms.model.met.radiation.bristowcampbell;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.data.DataSet;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.shortwave.GriddedHargreaves;
import hms.model.met.radiation.shortwave.SeriesRadiation;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.radiation.shortwave.TemperatureRangeShortwave;
import hms.model.met.radiation.solar.SolarParameters;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the shortwave radiation methods of a met model (Bristow-Campbell): the method makes a
 * radiation record for each subbasin record of a run (initializeCompute), checks its parameters
 * (validate), and gives the radiation at a place and step (computeValue), or a record's by its
 * identifier (getRecord). Its settings (the air temperature grid it reads) are its owner's; its
 * dependents are the components attached to it, told of its changes.
 */
public abstract class RadiationMethod implements SolarParameters {

    /** The settings a radiation method keeps: the air temperature grid it reads. */
    static final class Settings {
        private String airTemperatureGridName = "";

        String getAirTemperatureGridName() {
            return airTemperatureGridName;
        }

        void setAirTemperatureGridName(String name) {
            airTemperatureGridName = name == null ? "" : name;
        }
    }

    /** The owner of the method's settings. */
    static final class Owner {
        private final Settings settings = new Settings();

        Settings getSettings() {
            return settings;
        }
    }

    private final MetModel model;
    private final Owner owner = new Owner();
    private Project2 project;
    private final Map<String, RadiationRecord> records = new HashMap<>();
    private boolean notificationsEnabled = true;

    protected RadiationMethod(MetModel model) {
        this.model = model;
    }

    /** A method for another model with the source's air temperature grid. */
    protected RadiationMethod(RadiationMethod source, MetModel model) {
        this(model);
        owner.getSettings().setAirTemperatureGridName(source.owner.getSettings().getAirTemperatureGridName());
    }

    /** The shortwave method of that kind for the model; null for none. */
    public static RadiationMethod create(ShortwaveMethod method, MetModel model) {
        return switch (method) {
            case GRIDDED_BRISTOW_CAMPBELL -> new BristowCampbellRadiation(model);
            case BRISTOW_CAMPBELL, HARGREAVES, FAO_56_SORTWAVE -> new TemperatureRangeShortwave(
                    model, RadiationMethodType.valueOf(method.name()));
            case GRIDDED_HARGREAVES -> new GriddedHargreaves(model);
            case GAGE_SHORTWAVE, GRID_SHORTWAVE, INTERPOLATED_SHORTWAVE -> new SeriesRadiation(
                    model, RadiationMethodType.valueOf(method.name()), MetKind.SHORTWAVE_RADIATION);
            default -> null;
        };
    }

    /** The shortwave method of the record's met model, or null. */
    static RadiationMethod of(MetRecord record) {
        MetModel met = record.getMetModel();
        return met != null && met.getShortwaveSource() instanceof RadiationMethod method ? method : null;
    }

    public MetModel getModel() {
        return model;
    }

    Owner getOwner() {
        return owner;
    }

    public MetKind getKind() {
        return MetKind.SHORTWAVE_RADIATION;
    }

    /** The run the records were made for. */
    public Project2 getProject() {
        return project;
    }

    public abstract RadiationMethodType getMethodType();

    /** True when the method computes at the subbasins rather than on a grid. */
    public abstract boolean isSubbasinBased();

    public boolean isGridBased() {
        return !isSubbasinBased();
    }

    /** The kinds of met data the method needs computed before it. */
    public Set<MetKind> getRequiredKinds() {
        return Set.of(MetKind.TEMPERATURE);
    }

    // ---- run ----

    /** The number of problems with the method for the records; the subclasses check their own. */
    public int validate(List<? extends MetRecord> records) {
        return 0;
    }

    public abstract RadiationRecord createRecord(MetRecord record);

    public abstract RadiationRecord copyRecord(RadiationRecord old, MetRecord record);

    /**
     * Takes the run of the records and makes each record's radiation record; the air temperature
     * grid is read again from its first record (its reads go forward through the run from here).
     */
    public void initializeCompute(List<? extends MetRecord> runRecords) {
        project = null;
        records.clear();
        for (MetRecord record : runRecords) {
            if (project == null) {
                project = record.getProject();
            }
            records.put(record.getIdentifier(), createRecord(record));
        }
        GridRecord grid = ModelRegistry.findRecord(
                owner.getSettings().getAirTemperatureGridName(), GridType.TEMPERATURE);
        if (grid != null) {
            grid.resetIndex();
        }
    }

    /** The radiation record of the run's record of that identifier; null when there is none. */
    public RadiationRecord getRecord(String identifier) {
        return records.get(identifier);
    }

    /**
     * The latest time the records hold values for: undefined, as the records compute their values
     * when asked, so a run always loads its data.
     */
    public HecTime getLastTime(List<? extends MetRecord> records) {
        return new HecTime();
    }

    /** Loads the data the records compute with for the run; the subclasses load their own. */
    public void loadData(List<? extends MetRecord> records, String name, Set<MetKind> kinds) {
    }

    /** The mean shortwave radiation (W/M2) over the step at the place. */
    public abstract double computeValue(Locatable place, TimeStep step);

    /** The range and units of the values the records hold (W/M2). */
    public ParamRange getCalculatorRange() {
        return new ParamRange(0.0, 1500.0, 2, Dimension2.NON_DIMENSIONAL, "W/M2", "W/M2");
    }

    /** The grid the method's gridded data lie on: the model's. */
    public GridInfo getGridInfo() {
        return model.getGridInfo();
    }

    /** A data change (parameters or grid): the values the records computed are dropped. */
    public void invalidate() {
        for (RadiationRecord record : records.values()) {
            record.clear();
        }
    }

    public void updateIndex(int index) {
    }

    // ---- parameters and dependents ----

    /** Sets a parameter's value; a change is told (onParameterChanged). The range's result code. */
    public int setParameterValue(DoubleParameter parameter, HecDouble value) {
        HecDouble old = parameter.getRange().toHecDouble();
        int result = parameter.getRange().assignValue(value);
        if (result >= 0 && !old.equals(parameter.getRange().toHecDouble()) && notificationsEnabled) {
            onParameterChanged(parameter);
        }
        return result;
    }

    /** A parameter changed: the records' values are dropped. */
    protected void onParameterChanged(Parameter2<?> parameter) {
        invalidate();
    }

    /** The components attached to the method. */
    public List<MetComponent> getDependents() {
        return new ArrayList<>(MetComponent.componentsOf(this));
    }

    /** Brings the dependents up to date before they are told of a change: the values are dropped. */
    public void refreshDependents() {
        invalidate();
    }

    /** Turns change notices off while the method is read, and on again. */
    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    /** Detaches the method's dependents. */
    public void dispose() {
        for (MetComponent component : getDependents()) {
            component.release();
        }
    }

    // ---- grids ----

    /** Adds the grids the method reads to the data set; the subclasses add their own. */
    public void addGridReference(DataSet set) {
    }

    public void collectReferences(DataSet set) {
        addGridReference(set);
    }

    /** Follows a rename of a grid; the number of references changed (the subclasses' own). */
    public int renameReference(String oldName, String newName, GridType type) {
        return 0;
    }

    // ---- messages and met file ----

    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        ErrorProcessor.notifyError(code, args, level, destination);
    }

    /** Reads the method's block of the met file. */
    public abstract void readProperties(List<PropertyEntry> properties);

    /** Marks the lines every method block has as read: the method's kind. */
    public void readCommonProperties(List<PropertyEntry> properties) {
        for (PropertyEntry e : properties) {
            if (e.key != null && e.key.equalsIgnoreCase("Method")) {
                e.handled = true;
            }
        }
    }

    /** Writes the lines every method block has: the method's kind. 0 always. */
    public int write(PrintWriter writer) {
        writer.println("     Method: " + getMethodType().name());
        return 0;
    }
}
