package hms.model.basin.diversion;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.DoubleParameter;
import hms.model.NumericMethodParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.diverter.DiversionType;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The rule by which a diversion element splits its combined inflow into an outflow, which goes on
 * downstream, and a diverted flow, which goes to the divert-to element. Each kind of diverter
 * (DiversionType) is a subclass that computes the diverted flow of a step from the inflow and
 * stores both with setDiversion; without a subclass rule (NONE) nothing is diverted. A maximum
 * diversion flow caps each step's diverted flow, and a maximum diversion volume (in thousands of
 * cubic meters) caps the diverted volume of a run; the excess stays in the outflow.
 * <p>
 * The diversion element calls the diverter by one set of names (computePeriod, initializeAt,
 * readMethod, writeProperties, setSourceData, ...). The diverter kinds were written against the
 * same operations under other names, each kind using its own: compute or computeFlow,
 * checkType, checkUnits, setInitialState or checkFlow, and so on. Each operation here calls its
 * other names one after the other, and the last one does the base work, so whichever name a kind
 * overrides is reached, and its call to super goes on to the base work. The record type is the
 * diverter type read from the basin file (setRecordType and its other names); until one is read it
 * is the diverter's own type.
 */
public abstract class Diverter {

	private static final double UNDEFINED = -3.4028234663852886E38;

	/** Held by the diverter kinds while they change their settings. */
	protected final ReentrantLock lock = new ReentrantLock();

	private BasinElement2 element;
	private final List<Object> listeners = new ArrayList<>();

	private DiversionType recordType;
	private int index;
	private int precision;
	private int unitSystem;
	private boolean parsed;
	private boolean active;
	private int windowInterval;

	private double maximumFlow = UNDEFINED;
	private double maximumVolume = UNDEFINED;

	private int currentPeriod;
	private double divertedFlow;
	private double outflow;
	private double divertedVolume;

	public Diverter(BasinElement2 element) {
		this.element = element;
	}

	/** A diverter for the element with the source's limits and record type; listeners are not copied. */
	public Diverter(Diverter source, BasinElement2 element) {
		this(element);
		recordType = source.recordType;
		maximumFlow = source.maximumFlow;
		maximumVolume = source.maximumVolume;
		index = source.index;
		precision = source.precision;
		unitSystem = source.unitSystem;
	}

	// ------------------------------------------------------------------ the element

	/** The diversion element this diverter belongs to. */
	public BasinElement2 getBasin() {
		return element;
	}

	public BasinElement2 getElement() {
		return element;
	}

	public BasinElement2 getBasinElement() {
		return element;
	}

	/** The run the element is computed in. */
	public Project2 getModel() {
		return element.getRun();
	}

	public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
		element.reportError(code, args, level, destination);
	}

	public void addError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
		reportError(code, args, level, destination);
	}

	/** A setting of the diverter changed: the element's results are out of date. */
	public void fireChanged() {
		if (element != null) {
			element.componentChanged();
		}
	}

	public void fireModified() {
		fireChanged();
	}

	public void markModified() {
		fireChanged();
	}

	// ------------------------------------------------------------------ listeners

	public void addListener(Object listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(Object listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** A copy of the listeners, so callbacks may add or remove listeners. */
	public List<?> getListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}

	// ------------------------------------------------------------------ release

	public void dispose() {
		release();
	}

	/** Drops the listeners; the diverter is not used after this. */
	public void release() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	// ------------------------------------------------------------------ type

	/** The record type; the diverter's own type until a type was read. */
	public DiversionType getType() {
		return recordType != null ? recordType : diversionType();
	}

	/** The diverter's own type. */
	public DiversionType diversionType() {
		return getDiversionType();
	}

	public DiversionType getDiversionType() {
		return getDiverterType();
	}

	public DiversionType getDiverterType() {
		return DiversionType.UNSPECIFIED;
	}

	public DiversionType getRecordType() {
		return recordType != null ? recordType : getType();
	}

	public DiversionType getCurrentType() {
		return getRecordType();
	}

	public DiversionType getSelectedType() {
		return getRecordType();
	}

	public void setRecordType(DiversionType type) {
		recordType = type;
	}

	public void setCurrentType(DiversionType type) {
		setRecordType(type);
	}

	public void setSelectedType(DiversionType type) {
		setRecordType(type);
	}

	public void setDiverterType(DiversionType type) {
		setRecordType(type);
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public void setLoaded(boolean loaded) {
		setParsed(loaded);
	}

	public void setDefined(boolean defined) {
		setParsed(defined);
	}

	public void setActive(boolean active) {
		this.active = active;
		setParsed(active);
	}

	// ------------------------------------------------------------------ settings

	public synchronized void setIntervalIndex(int index) {
		setIndex(index);
	}

	/** The element's index, which the diverter's result series take. */
	public synchronized void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public synchronized void setPrecision(int precision) {
		this.precision = precision;
	}

	public synchronized void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
	}

	/** The largest flow diverted in one step; undefined (no cap) when not positive. */
	public void setMaximumFlow(double flow) {
		maximumFlow = flow > 0.0 ? flow : UNDEFINED;
		fireChanged();
	}

	/** The largest volume diverted in a run, in thousands of cubic meters; undefined when not positive. */
	public void setMaximumVolume(double volume) {
		maximumVolume = volume > 0.0 ? volume : UNDEFINED;
		fireChanged();
	}

	/** Changes a parameter of the diverter and tells about it; returns 0. */
	public int setParameter(DoubleParameter parameter, HecDouble value) {
		boolean changed;
		lock.lock();
		try {
			changed = parameter.setValue(value);
		} finally {
			lock.unlock();
		}
		if (changed) {
			setParameter((Parameter2<?>) parameter);
		}
		return 0;
	}

	public int setParameter(DoubleParameter parameter, String text) {
		return setParameter(parameter, DoubleParameter.parse(text));
	}

	/** A parameter of the diverter changed. */
	protected void setParameter(Parameter2<?> parameter) {
		applyParameter(parameter);
	}

	protected void applyParameter(Parameter2<?> parameter) {
		setOwner(parameter);
	}

	protected void setOwner(Parameter2<?> parameter) {
		removeChild(parameter);
	}

	protected void removeChild(Parameter2<?> parameter) {
		updateParameter(parameter);
	}

	protected void assignOwner(Parameter2<?> parameter) {
		updateParameter(parameter);
	}

	protected void detachChild(Parameter2<?> parameter) {
		updateParameter(parameter);
	}

	protected void updateParameter(Parameter2<?> parameter) {
		fireChanged();
	}

	/** The diverters have no parameters in the basin-wide parameter tables. */
	public void setParameter(NumericMethodParameter parameter, boolean flag) {
	}

	// ------------------------------------------------------------------ copy

	/** Takes the settings of another diverter of any kind: its limits. */
	public synchronized void copyFrom(Diverter source) {
		if (source == null || source == this) {
			return;
		}
		maximumFlow = source.maximumFlow;
		maximumVolume = source.maximumVolume;
		fireChanged();
	}

	// ------------------------------------------------------------------ data

	/** Adds the data the diverter reads to the set. */
	public void setSourceData(DataSet data) {
		registerData(data);
	}

	public void registerData(DataSet data) {
		connectData(data);
	}

	public void connectData(DataSet data) {
		attachData(data);
	}

	public void attachData(DataSet data) {
	}

	/** A paired-data table was renamed; returns the number of references changed. */
	public int validatePairedPath(String oldName, String newName, PairedDataType type) {
		return renameTable(oldName, newName, type);
	}

	public int renameTable(String oldName, String newName, PairedDataType type) {
		return renamePairedData(oldName, newName, type);
	}

	public int renamePairedData(String oldName, String newName, PairedDataType type) {
		return 0;
	}

	/** A paired-data table was removed; returns the number of references cleared. */
	public int validatePaired(String name, PairedDataType type) {
		return deleteTable(name, type);
	}

	public int deleteTable(String name, PairedDataType type) {
		return removeTable(name, type);
	}

	public int removeTable(String name, PairedDataType type) {
		return clearPairedData(name, type);
	}

	public int clearPairedData(String name, PairedDataType type) {
		return 0;
	}

	/** A gage was renamed; returns the number of references changed. */
	public int validateSeriesPath(String oldName, String newName, GageType type) {
		return onRename(oldName, newName, type);
	}

	public int onRename(String oldName, String newName, GageType type) {
		return 0;
	}

	/** A gage was removed; returns the number of references cleared. */
	public int validateSeries(String name, GageType type) {
		return onRemove(name, type);
	}

	public int onRemove(String name, GageType type) {
		return 0;
	}

	/** The element was renamed from oldLabel to newLabel. */
	public void rename(String oldLabel, String newLabel) {
	}

	// ------------------------------------------------------------------ validation

	/** The number of errors in the diverter's settings, each reported. */
	public int validate() {
		return 0;
	}

	// ------------------------------------------------------------------ result series

	/** The diverter itself writes no series of its own; kinds that do name them here. */
	public void setPathnames(String prefix, String suffix) {
	}

	public void setTimeWindow(HecTime start, HecTime end, int interval) {
		setTimeWindow(start.getLocalDateTime(), end.getLocalDateTime(), interval);
	}

	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
		windowInterval = interval;
	}

	/** The result series of the diverter itself, besides the element's. */
	public List getOutputSeries() {
		return getTimeSeries();
	}

	public List getTimeSeries() {
		return new ArrayList();
	}

	/** The kinds of result series the diverter adds to its element's. */
	public List getDataTypes() {
		return new ArrayList();
	}

	// ------------------------------------------------------------------ compute

	/** Start of a run: the diverted volume so far and the flows are cleared. */
	public void initialize() {
		loadTables();
	}

	public void loadTables() {
		resetCounts();
	}

	public void resetCounts() {
		divertedVolume = 0.0;
		divertedFlow = 0.0;
		outflow = 0.0;
	}

	/** The flows before the first step: everything goes on downstream. */
	public void setInitialFlow(double flow) {
		outflow = flow;
		divertedFlow = 0.0;
	}

	/** Before a step at the time; a flagged step reports a record of another diverter type. */
	public void initializeAt(HecTime time, boolean flag) {
		checkType(stepEndingAt(time), flag);
	}

	public void checkType(TimeStep step, boolean flag) {
		checkUnits(step, flag);
	}

	public void checkUnits(TimeStep step, boolean flag) {
		setInitialState(step, flag);
	}

	public void setInitialState(TimeStep step, boolean flag) {
		checkFlow(step, flag);
	}

	public void checkFlow(TimeStep step, boolean flag) {
	}

	/** Computes the split of the period's inflow; the period ends at the time. */
	public void computePeriod(int period, HecTime time) {
		currentPeriod = period;
		compute(stepEndingAt(time));
	}

	public void compute(TimeStep step) {
		computeFlow(step);
	}

	/** Without a diversion rule the whole inflow goes on downstream. */
	public void computeFlow(TimeStep step) {
		setDiversion(getInflow().getValue(currentPeriod), 0.0);
	}

	/** The step of the run's interval that ends at the time. */
	private TimeStep stepEndingAt(HecTime time) {
		int interval = windowInterval;
		Project2 run = element.getRun();
		if (run != null) {
			interval = run.getIntervalMinutes();
		}
		return TimeStep.of(time.getLocalDateTime().minusMinutes(interval), interval);
	}

	/** The element's combined inflow. */
	public TimeSeriesRecord getInflow() {
		return element.combinedInflow();
	}

	/**
	 * Stores the step's inflow and diverted flow. The diverted flow is held to the maximum flow
	 * and to what is left of the maximum volume, and never exceeds the inflow; the outflow is the
	 * rest of the inflow.
	 */
	public void setDiversion(double inflowValue, double diverted) {
		double flow = diverted;
		if (maximumFlow != UNDEFINED && flow > maximumFlow) {
			flow = maximumFlow;
		}
		if (flow > inflowValue) {
			flow = Math.max(inflowValue, 0.0);
		}
		// the window's first time ends no step: it diverts no volume
		if (maximumVolume != UNDEFINED && currentPeriod > 0) {
			double seconds = 60.0 * stepMinutes();
			// 1000 M3, or an acre-foot in FT3
			double unit = element != null && element.getUnitSystem() == 1 ? 43560.0 : 1000.0;
			double remaining = Math.max(maximumVolume - divertedVolume, 0.0);
			if (flow * seconds / unit > remaining) {
				flow = remaining * unit / seconds;
			}
			divertedVolume += flow * seconds / unit;
		}
		divertedFlow = flow;
		outflow = inflowValue - flow;
	}

	/** The same as setDiversion: the inflow and the flow taken out of it. */
	public void setFlows(double inflowValue, double diverted) {
		setDiversion(inflowValue, diverted);
	}

	private int stepMinutes() {
		Project2 run = element.getRun();
		return run != null ? run.getIntervalMinutes() : windowInterval;
	}

	public double getDivertedFlow() {
		return divertedFlow;
	}

	public double getOutflow() {
		return outflow;
	}

	/** The whole series is computed step by step by the element. */
	public void computeTimeSeries() {
	}

	/** End of a run. */
	public void prepareForRun() {
		reportCounts();
	}

	public void reportCounts() {
	}

	// ------------------------------------------------------------------ basin file

	/** Reads the diverter block that follows a "Diverter" record; returns the number of errors. */
	public int readMethod(String key, List records) {
		return parseRecord(key, records);
	}

	public int parseRecord(String key, List<PropertyEntry> records) {
		return readRecord(key, records);
	}

	public int readRecord(String key, List<PropertyEntry> records) {
		return loadElement(key, records);
	}

	public int loadElement(String key, List<PropertyEntry> records) {
		return processLine(key, records);
	}

	public int processLine(String key, List<PropertyEntry> records) {
		setRecordType(DiversionType.fromName(key));
		skipRecord(records);
		setParsed(true);
		return 0;
	}

	/** Takes the records up to and with the next "End Diverter" record. */
	public void skipRecord(List<PropertyEntry> records) {
		for (PropertyEntry record : records) {
			if (isTaken(record)) {
				continue;
			}
			take(record);
			if (record.key.equalsIgnoreCase("EndDiverter")) {
				break;
			}
		}
	}

	public void loadDefaultElement(List<PropertyEntry> records) {
		skipRecord(records);
	}

	public void processEntries(List<PropertyEntry> records) {
		skipRecord(records);
	}

	public void readSettingsDefault(List<PropertyEntry> records) {
		skipRecord(records);
	}

	private static boolean isTaken(PropertyEntry record) {
		return record.processed || record.handled || record.used || record.consumed;
	}

	private static void take(PropertyEntry record) {
		record.processed = true;
		record.handled = true;
		record.used = true;
		record.consumed = true;
	}

	/** Reads the diverter's own settings from the element's records. */
	public void readProperties(List records) {
		parseProperties(records);
	}

	public void parseProperties(List<PropertyEntry> records) {
		readSettings(records);
	}

	public void readSettings(List<PropertyEntry> records) {
		loadProperties(records);
	}

	public void loadProperties(List<PropertyEntry> records) {
	}

	/** Writes the diverter's settings into the element's block. */
	public void writeSummary(PrintWriter out) {
		writeDetails(out);
	}

	public synchronized void writeDetails(PrintWriter out) {
		writeSettings(out);
	}

	public synchronized void writeSettings(PrintWriter out) {
		writeAttributes(out);
	}

	public synchronized void writeAttributes(PrintWriter out) {
		write(out);
	}

	public synchronized void write(PrintWriter out) {
		out.println("     Diverter: " + getType());
		if (maximumVolume != UNDEFINED) {
			out.println("     Maximum Diversion Volume: " + maximumVolume);
		}
		if (maximumFlow != UNDEFINED) {
			out.println("     Maximum Diversion Flow: " + maximumFlow);
		}
	}

	/** Writes the diverter block after the element's block; returns 0 when written. */
	public int writeProperties(PrintWriter out) {
		return writeFooter(out);
	}

	public int writeFooter(PrintWriter out) {
		return writeElement(out);
	}

	public int writeElement(PrintWriter out) {
		return writeEndDiverter(out);
	}

	public int writeEndDiverter(PrintWriter out) {
		out.println("  Diverter: " + getType());
		return 0;
	}
}
