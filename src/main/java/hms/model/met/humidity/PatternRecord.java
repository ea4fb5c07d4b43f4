package hms.model.met.humidity;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.basin.BasinComponent;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.met.MetSource;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.vapor.VaporParameters;
import hms.model.project.Project2;
import hms.util.PropertyEntry;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the humidity methods of a met model (relative humidity from gages, dew point from a
 * grid): the method makes a {@link MetElement} for each subbasin record, readies the elements for
 * a run, fills them (updateElements) and gives the humidity at a place. Its run window is that of
 * the model's records. Methods without a grid keep the grid hooks at their empty defaults.
 * Listeners are the components attached to the method.
 */
public abstract class PatternRecord implements MessageLog, MetSource, VaporParameters {

    private final MetModel model;
    private final List<MetElement> elements = new ArrayList<>();
    private Object settings;
    private Date lastModified;
    private boolean notifying = true;
    private int index;
    private String name;

    /**
     * The humidity method of that kind for the model: relative humidity from gages or a dew point
     * grid; null for none.
     */
    public static PatternRecord create(DewPointMethod method, MetModel model) {
        return switch (method) {
            case GAGE_HUMIDITY -> new GageHumidityMet(model);
            case GRIDDED_DEW_POINT -> new GridDewPointMet(model);
            case NO_DEW_POINT -> null;
        };
    }

    protected PatternRecord(MetModel model) {
        this.model = model;
    }

    /** A copy of another method for a met model: its settings and last change. */
    protected PatternRecord(PatternRecord source, MetModel model) {
        this(model);
        this.settings = source.settings;
        this.lastModified = source.lastModified;
    }

    // ---- kind ----

    public abstract ElementType getElementType();

    /** Whether the values come from points (gages) rather than a grid. */
    public abstract boolean isPointBased();

    public boolean isGridded() {
        return !isPointBased();
    }

    public abstract MetParameter getParameter();

    /** The met component the method computes: humidity is the dew point component. */
    public MetKind getKind() {
        return MetKind.DEW_POINT;
    }

    /** The type of the gages the method reads; null for methods that read no gage. */
    public GageType getGageType() {
        return null;
    }

    // ---- owner ----

    public MetModel getModel() {
        return model;
    }

    /** The run window of the model's records (the first that has one); null before a run. */
    public Project2 getProject() {
        if (model == null) {
            return null;
        }
        for (MetRecord r : model.getRecords()) {
            if (r.getProject() != null) {
                return r.getProject();
            }
        }
        return null;
    }

    /** The name the method is listed under: the one set, else the met model's. */
    public String getName() {
        if (name != null) {
            return name;
        }
        return model == null ? "" : model.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Sets the current step index of the run. */
    public void setIndex(int index) {
        this.index = index;
    }

    /** The settings the method gives its new elements. */
    public Object getSettings() {
        return settings;
    }

    // ---- elements ----

    public abstract MetElement createElement(MetRecord record);

    public abstract MetElement copyElement(MetElement original, MetRecord record);

    /** The position the next element takes among the method's elements. */
    protected int getElementIndex() {
        return elements.size();
    }

    /** Makes the record's element, keeps it and gives it to the record. */
    public MetElement createElementFor(MetRecord record) {
        MetElement element = createElement(record);
        if (element != null) {
            elements.add(element);
            record.setElement(element);
        }
        return element;
    }

    /** The element of the named record, or null when there is no such record or element. */
    public MetElement getElement(String name) {
        MetRecord record = model == null ? null : model.findRecord(name);
        return record != null && record.getElement() instanceof MetElement e ? e : null;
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

    // ---- run ----

    /** The number of problems with the records; the subclasses check their own. */
    public int validate(List<? extends MetRecord> records) {
        return 0;
    }

    /** The number of problems with the subbasins the method serves; none for the base. */
    public int validateBasins(List<BasinComponent> components) {
        return 0;
    }

    /** Readies the active records' elements for a run. */
    public void update(List<? extends MetRecord> records) {
        for (MetRecord r : filterRecords(records)) {
            if (r.getElement() instanceof MetElement e) {
                e.setup();
            }
        }
    }

    /** Sizes the series of the model's elements to the run window. */
    public void refreshRecords() {
        Project2 project = getProject();
        if (project == null || model == null) {
            return;
        }
        for (MetRecord r : model.getRecords()) {
            if (r.getElement() instanceof MetElement e) {
                e.setSeriesRange(project.getStartTime().getLocalDateTime(),
                        project.getEndTime().getLocalDateTime(), project.getIntervalMinutes());
            }
        }
    }

    /** Fills the elements' values for the run (for the met kinds asked for). */
    public abstract void updateElements(List<? extends MetRecord> records, String name, Set<MetKind> kinds);

    /**
     * The latest start of the series of the records' elements; undefined when none has a series
     * window yet.
     */
    protected HecTime getLatestStart(List<? extends MetRecord> records) {
        HecTime latest = new HecTime();
        for (MetRecord r : records) {
            if (r.getElement() instanceof MetElement e) {
                LocalDateTime start = e.getSeriesRecord().getStartTime();
                if (start != null) {
                    HecTime t = TimeConverter.toHecTime(start);
                    if (!latest.isDefined() || t.greaterThan(latest)) {
                        latest = t;
                    }
                }
            }
        }
        return latest;
    }

    /** The latest time the method's data reach; undefined for methods without a grid. */
    public HecTime getLatestTime() {
        return new HecTime();
    }

    /** Drops the elements and detaches the attached components. */
    public void dispose() {
        elements.clear();
        for (MetComponent c : MetComponent.componentsOf(this)) {
            c.release();
        }
    }

    /** The data the method reads changed: the method is marked changed and its listeners told. */
    public void invalidate() {
        notifyChanged();
    }

    // ---- grid hooks (methods without a grid keep these) ----

    public String getGridName() {
        return "";
    }

    /** The type of the grid read, or null for methods without one. */
    public GridType getGridType() {
        return null;
    }

    public void setGridName(String name) {
    }

    public void setDisaggregation(DisaggregationSettings settings) {
    }

    public DisaggregationType getDisaggregationType() {
        return DisaggregationType.NONE;
    }

    /** The number of steps grid reads are shifted by; none without a grid. */
    public int computeCount() {
        return 0;
    }

    /** Follows a rename of data the method reads; the number of references changed. */
    public int onReferenceChanged(String oldName, String newName, GridType type) {
        return 0;
    }

    // ---- data ----

    /** Registers the data the method reads with the data set. */
    public void attach(DataSet dataSet) {
        addDataReferences(dataSet);
    }

    public abstract void addDataReferences(DataSet dataSet);

    // ---- listeners and messages ----

    public List<MetComponent> getComponents() {
        return MetComponent.componentsOf(this);
    }

    /** Marks the method changed (now). */
    public void markModified() {
        lastModified = new Date();
    }

    /** Marks the method changed (now) and tells the attached ChangeListeners, unless notices are off. */
    public void notifyChanged() {
        markModified();
        if (!notifying) {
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

    // ---- met file ----

    /** Turns change notices off while the method is read (false), and on again (true). */
    protected void setReadingProperties(boolean notifying) {
        this.notifying = notifying;
    }

    public abstract void readProperties(List<PropertyEntry> entries);

    /** Reads the lines every method block has: when the method was last changed. */
    protected void beginProperties(List<PropertyEntry> entries) {
        String date = null;
        String clock = null;
        for (PropertyEntry e : entries) {
            if (e.handled || e.key == null) {
                continue;
            }
            if (e.key.equalsIgnoreCase("LastModifiedDate")) {
                date = e.value;
                e.handled = true;
            } else if (e.key.equalsIgnoreCase("LastModifiedTime")) {
                clock = e.value;
                e.handled = true;
            } else if (e.key.equalsIgnoreCase("End")) {
                break;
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
    public int writeProperties(PrintWriter writer) {
        if (lastModified != null) {
            writer.println("     Last Modified Date: " + new SimpleDateFormat("d MMMM yyyy", Locale.US).format(lastModified));
            writer.println("     Last Modified Time: " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(lastModified));
        }
        return 0;
    }
}
