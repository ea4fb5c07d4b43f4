package hms.model.met.temperature;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.data.DataSet;
import hms.model.data.GridType;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the air temperature methods of a met model (MetSim temperature, gridded temperature):
 * the method makes an {@link ElementComputer} for each subbasin record, readies the records for a
 * run, computes their temperatures and gives the temperature, daily mean, minimum and maximum at a
 * place. Listeners are the components attached to the method.
 * <p>
 * The two methods name their hooks differently; each group below is a chain whose first name is
 * the one to call, and each base hook passes on to the next, so a subclass overrides whichever
 * name it uses.
 */
public abstract class MetMethod implements MessageLog {

    private final MetModel model;
    private Project2 project;
    private int index;
    private boolean eventsEnabled = true;
    private Date lastModified;

    protected MetMethod(MetModel model) {
        this.model = model;
    }

    protected MetMethod(MetMethod source, MetModel model) {
        this(model);
        this.index = source.index;
        this.lastModified = source.lastModified;
    }

    // ---- owner ----

    public MetModel getModel() {
        return model;
    }

    public MetModel getMetModel() {
        return model;
    }

    /** The compute options the method follows (the met model's, such as missing data). */
    public MetModel getComputeOptions() {
        return model;
    }

    /** The run window the records were readied for. */
    public Project2 getProject() {
        return project;
    }

    /** The control of the run the records were readied for (its window). */
    public Project2 getRunControl() {
        return project;
    }

    /**
     * The temperature method of that type for the model: gridded or MetSim temperature; null for
     * none.
     */
    public static MetMethod create(MetMethodType type, MetModel model) {
        return switch (type) {
            case GRID_TEMPERATURE -> new TemperatureGridMet(model);
            case METSIM_TEMPERATURE -> new MetsimTemperature(model);
            case NO_TEMPERATURE -> null;
        };
    }

    public MetKind getMetKind() {
        return MetKind.TEMPERATURE;
    }

    /** The method's kind as its messages name it, and whether missing data are allowed for it. */
    public record Kind(String name, boolean allowsMissing) {
    }

    /** The method's kind: its type's name, and the model's missing-data option. */
    public Kind getKind() {
        return new Kind(getMethodType().name(), model.isMissingDataAllowed());
    }

    /** The compute options the element computers follow (the model's: missing data). */
    public MetModel getComputeSettings() {
        return model;
    }

    public int getIndex() {
        return index;
    }

    /** Sets the current step index of the run (first of the chain). */
    public void setIndex(int index) {
        setTimeStep(index);
    }

    public void setTimeStep(int index) {
        this.index = index;
    }

    // ---- kind ----

    public MetMethodType getMethodType() {
        return getGridKind();
    }

    public MetMethodType getGridKind() {
        return MetMethodType.NO_TEMPERATURE;
    }

    public boolean isDistributed() {
        return false;
    }

    public boolean hasTemperatureInput() {
        return false;
    }

    public boolean isDerived() {
        return false;
    }

    public boolean isGridded() {
        return false;
    }

    // ---- element computers ----

    /** Makes the record's element computer and gives it to the record. */
    public ElementComputer createComputerFor(MetRecord record) {
        ElementComputer computer = createComponent(record);
        if (computer != null) {
            record.setElement(computer);
        }
        return computer;
    }

    public ElementComputer createComponent(MetRecord record) {
        return createSlice(record);
    }

    public ElementComputer createSlice(MetRecord record) {
        return null;
    }

    public ElementComputer copyComponent(ElementComputer computer, MetRecord record) {
        return createSliceCopy(computer, record);
    }

    public ElementComputer createSliceCopy(ElementComputer computer, MetRecord record) {
        return null;
    }

    // ---- run ----

    /** The number of problems with the records; the subclasses check their own. */
    public int countErrors(List<? extends MetRecord> records) {
        return 0;
    }

    /** The records of the run being readied, whose element computers the values are read from. */
    private List<MetRecord> runRecords = new ArrayList<>();

    /**
     * The element computer of the run's record of that name; for a place the run has no record
     * of, a computer with no data of its own (its values are read from the method's grids).
     */
    public ElementComputer getSlice(String name) {
        for (MetRecord r : runRecords) {
            if (r.getName().equals(name) && r.getElement() instanceof ElementComputer computer) {
                return computer;
            }
        }
        return new TemperatureSlice(new MetRecord(model, name), model);
    }

    public ElementComputer findComputer(String name) {
        return getSlice(name);
    }

    /** Takes the run window of the records for the run. */
    public void prepareRun(List<? extends MetRecord> records) {
        project = null;
        runRecords = new ArrayList<>(records);
        for (MetRecord r : records) {
            if (r.getProject() != null) {
                project = r.getProject();
                break;
            }
        }
    }

    /** Ends the preparation of a run; the caches of the last run are dropped. */
    public void finishPrepare() {
        clearCaches();
    }

    /** The records that take part in the compute. */
    public List<MetRecord> filterRecords(List<? extends MetRecord> records) {
        List<MetRecord> active = new ArrayList<>();
        for (MetRecord r : records) {
            if (r.isActive()) {
                active.add(r);
            }
        }
        return active;
    }

    /** The active records in the order they are computed (by name). */
    public List<MetRecord> sortRecords(List<? extends MetRecord> records) {
        List<MetRecord> sorted = filterRecords(records);
        sorted.sort(Comparator.comparing(MetRecord::getName));
        return sorted;
    }

    /** Computes the records' temperatures for the run (first of the chain). */
    public void computeTemperatures(List<? extends MetRecord> records, String reason, Set<MetKind> kinds) {
        computeValues(records, reason, kinds);
    }

    public void computeValues(List<? extends MetRecord> records, String reason, Set<MetKind> kinds) {
    }

    /**
     * The latest time the records have computed temperatures for; undefined while none were
     * computed, so a compute is always made.
     */
    public HecTime getLastTime(List<? extends MetRecord> records) {
        return new HecTime();
    }

    public HecTime getLastComputedTime(List<? extends MetRecord> records) {
        return getLastTime(records);
    }

    /** The data of a grid the method reads changed: cached values are dropped and listeners told. */
    public void handleDataChanged() {
        clearCaches();
        fireModified();
    }

    /** Forgets values kept from the last run (first of the chain). */
    public void reset() {
        clearCaches();
    }

    public void clearCaches() {
    }

    /** Sets the temperatures of the basin's subbasins for a step (first of the chain). */
    public int updateBasinTemperatures(List<BasinLink> links, TimeStep step) {
        return applyToBasins(links, step);
    }

    public int applyToBasins(List<BasinLink> links, TimeStep step) {
        return 0;
    }

    // ---- values ----

    public abstract double getValue(Locatable place, TimeStep step);

    public abstract double[] getValues(Locatable[] places, TimeStep step);

    /** The mean temperature of the step's day at a place (first of the chain). */
    public double getDailyMean(Locatable place, TimeStep step) {
        return getDayValue(place, step);
    }

    public double getDayValue(Locatable place, TimeStep step) {
        return getValue(place, step);
    }

    public double[] getDailyMeans(Locatable[] places, TimeStep step) {
        return getDayValues(places, step);
    }

    public double[] getDayValues(Locatable[] places, TimeStep step) {
        double[] values = new double[places.length];
        for (int i = 0; i < places.length; i++) {
            values[i] = getDailyMean(places[i], step);
        }
        return values;
    }

    /** The minimum temperature of the step's day at a place (first of the chain). */
    public double getMinTemperature(Locatable place, TimeStep step) {
        return getMinValue(place, step);
    }

    public double getMinValue(Locatable place, TimeStep step) {
        return getValue(place, step);
    }

    public double[] getMinTemperatures(Locatable[] places, TimeStep step) {
        return getMinValues(places, step);
    }

    public double[] getMinValues(Locatable[] places, TimeStep step) {
        double[] values = new double[places.length];
        for (int i = 0; i < places.length; i++) {
            values[i] = getMinTemperature(places[i], step);
        }
        return values;
    }

    /** The maximum temperature of the step's day at a place (first of the chain). */
    public double getMaxTemperature(Locatable place, TimeStep step) {
        return getMaxValue(place, step);
    }

    public double getMaxValue(Locatable place, TimeStep step) {
        return getValue(place, step);
    }

    public double[] getMaxTemperatures(Locatable[] places, TimeStep step) {
        return getMaxValues(places, step);
    }

    public double[] getMaxValues(Locatable[] places, TimeStep step) {
        double[] values = new double[places.length];
        for (int i = 0; i < places.length; i++) {
            values[i] = getMaxTemperature(places[i], step);
        }
        return values;
    }

    // ---- grids and data ----

    /** The grid the temperatures are read from (first of the chain); empty for none. */
    public String getGridName() {
        return "";
    }

    public void setGridName(String name) {
        updateGridName(name);
    }

    public void updateGridName(String name) {
    }

    public GridType getDataKind() {
        return null;
    }

    public void setDataType(DisaggregationSettings settings) {
    }

    public DisaggregationType getDataMode() {
        return DisaggregationType.NONE;
    }

    /** The number of values the method reads per step. */
    public int countValues() {
        return 0;
    }

    public HecTime getStartTime() {
        return new HecTime();
    }

    public String getDisplayName() {
        return getMethodType().toString();
    }

    /** Follows a rename of a grid (first of the chain); the number of references changed. */
    public int updateSourceName(String oldName, String newName, GridType type) {
        return replaceGridName(oldName, newName, type);
    }

    public int replaceGridName(String oldName, String newName, GridType type) {
        return 0;
    }

    /** Adds the data the method reads to the data set (first of the chain). */
    public void addDataReferences(DataSet dataSet) {
        collectDataReferences(dataSet);
    }

    public void collectDataReferences(DataSet dataSet) {
        addGridListener(dataSet);
    }

    public void addGridListener(DataSet dataSet) {
        registerListeners(dataSet);
    }

    public void registerListeners(DataSet dataSet) {
    }

    // ---- parameters, listeners and messages ----

    /** Sets a numeric parameter from text; a change is told (onParameterChanged). */
    public void setParameterValue(DoubleParameter parameter, String value) {
        if (parameter.setValue(DoubleParameter.parse(value))) {
            onParameterChanged(parameter);
        }
    }

    protected void onParameterChanged(Parameter2<?> parameter) {
        fireModified();
    }

    public List<MetComponent> getComponents() {
        return MetComponent.componentsOf(this);
    }

    /** The attached components (a copy), under the name MetSim temperature uses. */
    public List<MetComponent> getComponentList() {
        return getComponents();
    }

    /** Turns change notices off while the method is read, and on again. */
    public void setEventsEnabled(boolean enabled) {
        this.eventsEnabled = enabled;
    }

    public void setNotifyChanges(boolean enabled) {
        setEventsEnabled(enabled);
    }

    /** Marks the method changed (now) and tells the attached components. */
    public void fireModified() {
        lastModified = new Date();
        updateComponents();
    }

    /** Tells the attached ChangeListeners of a change, unless notices are off. */
    public void updateComponents() {
        if (!eventsEnabled) {
            return;
        }
        ChangeEvent event = new ChangeEvent(this);
        for (MetComponent c : getComponents()) {
            if (c instanceof ChangeListener l) {
                l.stateChanged(event);
            }
        }
    }

    @Override
    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        ErrorProcessor.notifyError(code, args, level, destination);
    }

    public void reportMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportError(code, args, level, destination);
    }

    // ---- met file ----

    public abstract void readParameters(List<PropertyEntry> entries);

    /** Reads the lines every method block has: when the method was last changed. */
    public void readCommonParameters(List<PropertyEntry> entries) {
        String date = null;
        String clock = null;
        for (PropertyEntry e : entries) {
            if (e.key == null) {
                continue;
            }
            String key = e.key.replace(" ", "");
            if (key.equalsIgnoreCase("LastModifiedDate")) {
                date = e.value;
                e.processed = true;
            } else if (key.equalsIgnoreCase("LastModifiedTime")) {
                clock = e.value;
                e.processed = true;
            }
        }
        if (date != null) {
            try {
                lastModified = new SimpleDateFormat("d MMMM yyyy HH:mm:ss", Locale.US)
                        .parse(date.trim() + " " + (clock == null ? "00:00:00" : clock.trim()));
            } catch (ParseException ex) {
                lastModified = null;
            }
        }
    }

    /** Writes the lines every method block has: when the method was last changed. 0 always. */
    public int writeParameters(PrintWriter out) {
        if (lastModified != null) {
            out.println("     Last Modified Date: " + new SimpleDateFormat("d MMMM yyyy", Locale.US).format(lastModified));
            out.println("     Last Modified Time: " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(lastModified));
        }
        return 0;
    }
}
