package hms.model.met.frequency;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.model.TimeStep;
import hms.model.data.DataSet;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.TimeWindow;
import hms.model.met.MetComponent;
import hms.model.met.MetDataset;
import hms.model.met.MetMethod;
import hms.model.met.SourceType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The precipitation computation of one subbasin's met dataset for a precipitation method (a
 * hypothetical storm depth, a frequency depth series, gridded or interpolated precipitation ...).
 * It owns the subbasin's precipitation series (the output): the method or the subclass fills it
 * for the run's time window, and compute converts it to the unit system and commits it.
 * <p>
 * The subclasses name several of the hooks differently; each name below falls through to the
 * next one, so a subclass overrides any of them and callers may call any: the method type
 * (getCategory, getType, getMethodType, getPrecipType), unit conversion (advance, updateDepth,
 * onTimeStep), the check (countErrors, validate), writing (writeTo, printParameters), the path
 * (configure, setPathParts) and the time window (configureWindow, setTimeWindow).
 * Messages go to the error display; listeners are the components attached to the computation.
 */
public abstract class Computation implements MessageLog {

    /** DSS part C of precipitation series. */
    private static final String PRECIP = "PRECIP-INC";

    /** The number the computation was made with (interval or unit system, as its method gives). */
    private final int index;

    /** The dataset (subbasin) the computation belongs to. */
    private MetDataset dataset;

    /** The subbasin's precipitation series, in inches (US) or millimetres (SI). */
    private final TimeSeriesRecord output;

    /** The data the computation reads. */
    private final DataSet dataSet = new DataSet();

    /** The time the computation has reached. */
    private HecTime time = new HecTime();

    private ParamRange stormSize = new ParamRange();
    private Object context;
    private Object options;
    private int timeIndex;
    private int errorCount;
    private int editDepth;
    private boolean loading = true;
    private boolean notificationsEnabled = true;
    private boolean active = true;
    private boolean enabled = true;
    private boolean resolvingType;

    /** The components attached to this computation (observers of its depths ...), live. */
    protected final List<Object> listeners = new AbstractList<Object>() {
        @Override
        public Object get(int i) {
            return MetComponent.componentsOf(Computation.this).get(i);
        }

        @Override
        public int size() {
            return MetComponent.componentsOf(Computation.this).size();
        }
    };

    protected Computation(int index, MetDataset dataset) {
        this.index = index;
        this.dataset = dataset;
        this.output = new TimeSeriesRecord(DssDataType.PER_CUM, unitSystemOf(dataset),
                new MeasuredValue("MM", "IN", MeasuredValue.convert(101, 201)));
    }

    /** A copy of another computation for another dataset: its number, time, size and settings. */
    protected Computation(Computation source, MetDataset dataset) {
        this(source.index, dataset);
        this.time = new HecTime(source.time);
        this.stormSize = new ParamRange(source.stormSize);
        this.context = source.context;
        this.options = source.options;
        this.active = source.active;
        this.enabled = source.enabled;
    }

    private static int unitSystemOf(MetDataset dataset) {
        return dataset == null ? 1 : dataset.getUnitSystem();
    }

    // ---- owner ----

    public MetDataset getDataset() {
        return dataset;
    }

    public void setDataset(MetDataset dataset) {
        this.dataset = dataset;
    }

    /** The name of the dataset (subbasin). */
    public String getName() {
        return dataset == null ? "" : dataset.getName();
    }

    public int getIndex() {
        return index;
    }

    /** 1 for U.S. customary units, 2 for SI: the dataset's. */
    public int getUnitSystem() {
        return dataset == null ? output.getUnitSystem() : dataset.getUnitSystem();
    }

    /** The run's time window, as the dataset gives it. */
    public Project2 getProject() {
        return dataset == null ? null : dataset.getProject();
    }

    // ---- the method type ----

    /** What the computation is (its precipitation method or its method category). */
    public Object getCategory() {
        return getType();
    }

    public PrecipMethod getType() {
        return getMethodType();
    }

    public PrecipMethod getMethodType() {
        return getPrecipType();
    }

    /** The precipitation method, as the category names it; NONE_PRECIP when it names none. */
    public PrecipMethod getPrecipType() {
        if (resolvingType) {
            return PrecipMethod.NONE_PRECIP;
        }
        resolvingType = true;
        try {
            return getCategory() instanceof PrecipMethod method ? method : PrecipMethod.NONE_PRECIP;
        } finally {
            resolvingType = false;
        }
    }

    public MetMethod getMetMethod() {
        return getType();
    }

    public SourceType getSourceType() {
        return null;
    }

    public boolean isGridded() {
        return false;
    }

    public boolean usesGrid() {
        return isGridded();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // ---- settings ----

    public ParamRange getStormSize() {
        return stormSize;
    }

    public ParamRange getStormSizeQuantity() {
        return stormSize;
    }

    public void setStormSize(ParamRange stormSize) {
        this.stormSize = stormSize == null ? new ParamRange() : stormSize;
    }

    /** The method's compute context the computation works in. */
    public void setComputeContext(Object context) {
        this.context = context;
    }

    public void setContext(Object context) {
        setComputeContext(context);
    }

    public Object getComputeContext() {
        return context;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    public Object getOptions() {
        return options;
    }

    /** Sets the depth; 0 when taken, -1 when the computation takes no depth. */
    public int setDepth(double depth) {
        return -1;
    }

    /** Sets the depth of one duration (minutes) of a depth curve. */
    public void setDepth(int duration, HecDouble depth) {
    }

    /** Scales the computed depths by a ratio; 0 when done. */
    public int applyRatio(double ratio) {
        for (int i = 0; i < output.size(); i++) {
            output.setValue(i, output.getValue(i) * ratio);
        }
        return 0;
    }

    /** Works the computation out for one value; 0 when done. */
    public int evaluate(double x) {
        return 0;
    }

    public int countAt(double x) {
        return 0;
    }

    // ---- the series ----

    /** The subbasin's precipitation series. */
    public TimeSeriesRecord getOutput() {
        return output;
    }

    public TimeSeriesRecord getSeries() {
        return output;
    }

    /** The data the computation reads. */
    public DataSet getDataSet() {
        return dataSet;
    }

    public DataSet getSourceDataSet() {
        return getDataSet();
    }

    /** The precipitation at a step. */
    public double getValue(TimeStep step) {
        return output.getValue(step);
    }

    public double getValueFor(TimeStep step) {
        return getValue(step);
    }

    public void setValueAt(int index, float value) {
        output.setValue(index, value);
    }

    public void resizeValues(int size) {
        output.setSize(size);
    }

    /** The series of the computation, for results. */
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries series = output.toTimeSeries();
        if (series != null) {
            list.add(series);
        }
        return list;
    }

    /** Sets parts A, B and F of the series' pathname (part C is precipitation). */
    public void configure(String partA, String partB, String partF) {
        output.setPathname(partA, partB, PRECIP, partF);
    }

    public void setPathParts(String partA, String partB, String partF) {
        configure(partA, partB, partF);
    }

    /**
     * Sizes the series for a time window at an interval (minutes). Precipitation falls over
     * periods: the first value is that of the first period, stamped at its end, and the series
     * has none at the window start.
     */
    public void configureWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        output.setTimeWindow(start.plusMinutes(intervalMinutes), end, intervalMinutes);
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        configureWindow(start, end, intervalMinutes);
    }

    /** Takes the time window of the dataset: the computation's time becomes its end. */
    public void setTimeWindow(TimeWindow window) {
        if (window != null && window.getEndTime() != null) {
            setTime(window.getEndTime());
        }
    }

    public void setTimeIndex(int index) {
        this.timeIndex = index;
    }

    public int getTimeIndex() {
        return timeIndex;
    }

    // ---- time ----

    public void setTime(HecTime time) {
        this.time = time == null ? new HecTime() : new HecTime(time);
    }

    public HecTime getEndTime() {
        return new HecTime(time);
    }

    /** The latest time the computation has values for (a copy, which callers may change). */
    public HecTime getLatestTime() {
        return new HecTime(time);
    }

    public HecTime getDefaultTime() {
        return new HecTime();
    }

    // ---- units ----

    /** Converts the series to a unit system (1 U.S. customary, 2 SI). */
    public void onTimeStep(int unitSystem) {
        output.convertUnits(unitSystem);
    }

    public void updateDepth(int unitSystem) {
        onTimeStep(unitSystem);
    }

    public void advance(int unitSystem) {
        updateDepth(unitSystem);
    }

    // ---- run ----

    /**
     * Readies the series for a run: the dataset's unit system; SI for a gridded computation, whose
     * steps write its grid's SI averages and whose compute converts them.
     */
    public void prepare() {
        output.setUnitSystem(isGridded() ? 2 : getUnitSystem());
        errorCount = 0;
    }

    public void reset() {
        output.clear();
        errorCount = 0;
    }

    public void refresh() {
        notifyChanged();
    }

    /**
     * Converts the series to the dataset's unit system and commits it to the store when the
     * series names a store file; 0 when done, -1 when the store could not be written.
     */
    public int compute() {
        onTimeStep(getUnitSystem());
        String file = output.toTimeSeries().DSSFileName();
        if (file == null || file.isEmpty()) {
            return 0;
        }
        return output.flush() < 0 ? -1 : 0;
    }

    public int finish() {
        return compute();
    }

    public int finishRun() {
        return finish();
    }

    public void commit() {
        output.flush();
    }

    // ---- checks and messages ----

    /** The number of problems with the computation's settings, reported as found. */
    public int validate() {
        return 0;
    }

    public int countErrors() {
        return validate();
    }

    @Override
    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        if (level == ErrorLevel.ERROR) {
            errorCount++;
        }
        ErrorProcessor.notifyError(code, args, level, destination);
    }

    /** The errors reported since the run was prepared. */
    public int getErrorCount() {
        return errorCount;
    }

    // ---- edits and listeners ----

    public synchronized void beginEdit() {
        editDepth++;
    }

    /** Ends an edit; the listeners hear of the change once the outermost edit ends. */
    public void endEdit() {
        boolean notify;
        synchronized (this) {
            if (editDepth > 0) {
                editDepth--;
            }
            notify = editDepth == 0;
        }
        if (notify) {
            notifyChanged();
        }
    }

    public void setLoading(boolean done) {
        this.loading = done;
    }

    public boolean isLoading() {
        return !loading;
    }

    public void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    /** Tells the listeners the computation changed, unless notices are off or an edit is open. */
    public void notifyChanged() {
        if (!notificationsEnabled || !loading) {
            return;
        }
        synchronized (this) {
            if (editDepth > 0) {
                return;
            }
        }
        notifyListeners();
    }

    /** Tells the attached listeners that understand changes (ChangeListener) of the change. */
    public void notifyListeners() {
        List<Object> local;
        synchronized (listeners) {
            local = new ArrayList<>(listeners);
        }
        ChangeEvent event = new ChangeEvent(this);
        for (Object l : local) {
            if (l instanceof ChangeListener listener) {
                listener.stateChanged(event);
            }
        }
    }

    // ---- met file ----

    /** Writes the computation's lines of a met file block (its storm size, when set); 0 when done. */
    public int printParameters(PrintWriter out) {
        if (stormSize.isDefined()) {
            out.println("     Storm Size: " + stormSize.doubleValue());
        }
        return 0;
    }

    public int writeTo(PrintWriter out) {
        return printParameters(out);
    }
}
