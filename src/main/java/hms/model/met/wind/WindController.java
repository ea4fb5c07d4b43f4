package hms.model.met.wind;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinElement4;
import hms.model.data.DataSet;
import hms.model.data.GridType;
import hms.model.data.SeriesKind;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetElement;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.WindMetComponent;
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
 * Base of the wind speed methods of a met model (from gages, from a grid, interpolated): the
 * method makes a {@link WindElement} for each subbasin record, readies the elements for a run,
 * fills their speeds step by step (updateElements) and gives the speed at a place. It registers
 * the data it reads with a data set, which its elements read too, and writes its block of the
 * met file. Listeners are the components attached to the method.
 */
public abstract class WindController implements MessageLog, WindMetComponent {

    private final MetModel model;
    private final List<WindElement> elements = new ArrayList<>();
    private DataSet data;
    private Project2 project;
    private HecTime time = new HecTime();
    private Date lastModified;
    private boolean enabled = true;
    private int index;

    protected WindController(MetModel model) {
        this.model = model;
    }

    /** A copy of another method for a met model: its time and last change. */
    protected WindController(WindController source, MetModel model) {
        this(model);
        this.time = new HecTime(source.time);
        this.lastModified = source.lastModified;
        this.index = source.index;
    }

    /**
     * The wind speed method of that kind for the model: from gages, from a grid or interpolated
     * from gages; null for none.
     */
    public static WindController create(WindMethod method, MetModel model) {
        return switch (method) {
            case GAGE_WIND -> new GageWindSpeed(model);
            case GRIDDED_WIND -> new GridWindController(model);
            case INTERPOLATED_WIND -> new InterpolatedWindController(model);
            case NO_WIND -> null;
        };
    }

    // ---- kind ----

    public abstract WindType getType();

    /** Whether the speeds come from gages. */
    public abstract boolean isGageBased();

    /** The kind of series the controller's values are (wind speed). */
    public SeriesKind getWindType() {
        return SeriesKind.WIND_SPEED;
    }

    /** Whether the speeds come from a grid. */
    public boolean hasGrid() {
        return false;
    }

    public MetKind getMetKind() {
        return MetKind.WIND_SPEED;
    }

    /** The kind of data the method reads (a gage type, a grid type), or null. */
    public Object getDataType() {
        return null;
    }

    // ---- owner ----

    public MetModel getModel() {
        return model;
    }

    /** The name of the met model the method belongs to. */
    public String getName() {
        return model == null ? "" : model.getName();
    }

    /** The run window the elements were readied for. */
    public Project2 getProject() {
        return project;
    }

    public int getIndex() {
        return index;
    }

    /** Sets the current step index of the run. */
    public void setIndex(int index) {
        this.index = index;
    }

    public HecTime getTime() {
        return new HecTime(time);
    }

    /** Sets the time the method's data were last changed. */
    public void setTime(HecTime time) {
        this.time = time == null ? new HecTime() : new HecTime(time);
    }

    // ---- elements ----

    public abstract WindElement createElement(MetRecord record);

    public abstract WindElement copyElement(WindElement element, MetRecord record);

    /** The position the next element takes among the method's elements. */
    protected int getElementIndex() {
        return elements.size();
    }

    /** Makes the record's element, keeps it and gives it to the record. */
    public WindElement createElementFor(MetRecord record) {
        WindElement element = createElement(record);
        if (element != null) {
            elements.add(element);
            record.setElement(element);
            record.setController(this);
        }
        return element;
    }

    /** The element of the named subbasin, or null. */
    WindElement findElement(String name) {
        for (WindElement e : elements) {
            if (e.getName().equals(name)) {
                return e;
            }
        }
        if (model != null) {
            MetRecord record = model.findRecord(name);
            if (record != null && record.getElement() instanceof WindElement e) {
                return e;
            }
        }
        return null;
    }

    /** The records whose elements take part in the compute. */
    protected List<MetRecord> filterElements(List<? extends MetRecord> records) {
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
    public int countErrors(List<? extends MetRecord> records) {
        return 0;
    }

    /** Readies the records' elements for a run. */
    public void initialize(List<? extends MetRecord> records) {
        for (MetRecord r : records) {
            if (project == null && r.getProject() != null) {
                project = r.getProject();
            }
            if (r.getElement() instanceof WindElement e) {
                e.initialize();
            }
        }
    }

    /** Whether the run can be computed with the elements: it needs a run window. */
    public boolean canCompute(Project2 project, List<MetElement> elements) {
        return project != null;
    }

    /** The number of run steps the method computes for the basin's elements; none here. */
    public int countItems(List<BasinElement4> elements) {
        return 0;
    }

    /** Fills the elements' speeds for the run (for the met kinds asked for). */
    public abstract void updateElements(List<? extends MetRecord> records, String reason, Set<MetKind> kinds);

    /** The latest time the records' elements have speeds for; undefined for none. */
    protected HecTime latestTime(List<? extends MetRecord> records) {
        HecTime latest = new HecTime();
        for (MetRecord r : records) {
            if (r.getElement() instanceof WindElement e) {
                LocalDateTime end = e.getData().getEndTime();
                if (end != null) {
                    HecTime t = TimeConverter.toHecTime(end);
                    if (!latest.isDefined() || t.greaterThan(latest)) {
                        latest = t;
                    }
                }
            }
        }
        return latest;
    }

    public abstract double getValue(Locatable place, TimeStep step);

    public abstract double[] getValues(Locatable[] places, TimeStep step);

    /** What gives the speed at a place for a step: the method itself. */
    public WindController getSource() {
        return this;
    }

    /** The speed at a place for the current step. */
    public double getCurrentValue(Locatable place) {
        return 0.0;
    }

    /** The grid the method computes on, or null for none. */
    public GridInfo getGridInfo() {
        return null;
    }

    /** Forgets values kept from the last run. */
    public void reset() {
        resetCachedValues();
    }

    protected void resetCachedValues() {
        project = null;
    }

    /** Reads its data again before a run. */
    protected void reloadData() {
        resetCachedValues();
    }

    // ---- data ----

    /** Registers the data the method reads with the data set (first of the chain). */
    public void attach(DataSet data) {
        registerWith(data);
    }

    public void registerWith(DataSet data) {
        this.data = data;
    }

    public void attachSeries(DataSet data) {
        attach(data);
    }

    /** The data set the method registered its data with (its elements read it). */
    public DataSet getData() {
        return data;
    }

    /** The grid the speeds are read from (first of the chain); empty for methods without one. */
    public String getGridName() {
        return "";
    }

    public void setGridName(String name) {
        setGridNameValue(name);
    }

    public void setGridNameValue(String name) {
    }

    /** The type of the grid read, or null for methods without one. */
    public GridType getGridType() {
        return null;
    }

    /** How grids of a longer interval are spread over the steps; grid methods keep it. */
    public void setDataSet(DisaggregationSettings settings) {
    }

    public DisaggregationType getDataSetType() {
        return DisaggregationType.NONE;
    }

    /** Follows a rename of a grid; the number of references changed. */
    public int renameItem(String oldName, String newName, GridType type) {
        return 0;
    }

    // ---- listeners and messages ----

    public List<MetComponent> getComponents() {
        return MetComponent.componentsOf(this);
    }

    /** Turns change notices off while the method is read, and on again. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Marks the method changed (now) and tells the attached ChangeListeners, unless notices are off. */
    public void notifyChanged() {
        lastModified = new Date();
        if (!enabled) {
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

    public abstract void readFrom(List<PropertyEntry> entries);

    /** Reads the lines every method block has: when the method was last changed. */
    protected void loadEntries(List<PropertyEntry> entries) {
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
    public int writeTo(PrintWriter out) {
        if (lastModified != null) {
            out.println("     Last Modified Date: " + new SimpleDateFormat("d MMMM yyyy", Locale.US).format(lastModified));
            out.println("     Last Modified Time: " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(lastModified));
        }
        return 0;
    }
}
