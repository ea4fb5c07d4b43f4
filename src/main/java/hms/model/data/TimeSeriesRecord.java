package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.client.view.ElementSelector;
import hms.measure.units.Unit;
import hms.model.TimeStep;
import hms.model.project.Project2;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A time series an element computes during a run: one value at the start of the time window and
 * one at the end of each interval after it (value i is stamped start + i intervals), in the units
 * of its unit system (MeasuredValue: 1 English, 2 SI). Its kind says which of the element's series
 * it is. Values not set are missing (-3.4028234663852886E38). flush writes the values from the
 * start index on to the series in the store (toTimeSeries) when that names a file and pathname.
 * 002 calls this type OutflowSeries, 003 DataSeries.
 */
public class TimeSeriesRecord implements DataRecord {
	private static final double MISSING = -3.4028234663852886E38;

	private final DssDataType dataType;
	private int unitSystem;
	private final MeasuredValue units;
	private SeriesKind kind = SeriesKind.UNKNOWN;
	private LocalDateTime startTime;
	private int intervalMinutes;
	private double[] values = new double[0];
	private int startIndex;
	private int precision = -1;
	private HmsTimeSeries series;

	/** A record of the data type in SI (metric) or English units, with no unit names of its own. */
	public TimeSeriesRecord(DssDataType dataType, boolean metric) {
		this(dataType, metric ? 2 : 1, new MeasuredValue("", "", 1.0));
	}

	public TimeSeriesRecord(DssDataType dataType, int unitSystem, MeasuredValue units) {
		this.dataType = dataType;
		this.unitSystem = unitSystem;
		this.units = units;
	}

	// ------------------------------------------------------------------ window

	/** Makes room for the window from start to end at the interval; all values are missing. */
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
		this.startTime = start;
		this.intervalMinutes = intervalMinutes;
		int count = intervalMinutes > 0 ? (int) (ChronoUnit.MINUTES.between(start, end) / intervalMinutes) + 1 : 0;
		this.values = new double[Math.max(count, 0)];
		Arrays.fill(this.values, MISSING);
		this.startIndex = 0;
	}

	public void setTimeWindow(HecTime start, HecTime end, int intervalMinutes) {
		setTimeWindow(start.getLocalDateTime(), end.getLocalDateTime(), intervalMinutes);
	}

	public void setRange(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	public void fill(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	public void setWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	public void create(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	public LocalDateTime getStartTime() {
		return startTime;
	}

	/** The time of the last value. */
	public LocalDateTime getLastTime() {
		return startTime == null ? null : startTime.plusMinutes((long) getLastIndex() * intervalMinutes);
	}

	public LocalDateTime getEndTime() {
		return getLastTime();
	}

	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	public int getInterval() {
		return intervalMinutes;
	}

	public int size() {
		return values.length;
	}

	public int getValueCount() {
		return values.length;
	}

	/** The intervals the window spans: one fewer than the values, as value 0 is the initial one. */
	public int getIntervalCount() {
		return Math.max(values.length - 1, 0);
	}

	/** True: value 0 is the one at the window start, before the first interval ends. */
	public boolean hasInitialValue() {
		return true;
	}

	/** False: index i is the value i intervals after the window start (index 0 the initial one). */
	public boolean isOneBasedIndex() {
		return !hasInitialValue();
	}

	public int getLastIndex() {
		return values.length - 1;
	}

	/** Values before this index are kept but not written by flush. */
	public void setStartIndex(int index) {
		this.startIndex = index;
	}

	// ------------------------------------------------------------------ values

	/** The index of the value stamped at the time; -1 outside the window or between intervals. */
	private int indexOf(LocalDateTime time) {
		if (startTime == null || intervalMinutes <= 0 || time == null) {
			return -1;
		}
		long minutes = ChronoUnit.MINUTES.between(startTime, time);
		if (minutes < 0 || minutes % intervalMinutes != 0 || minutes / intervalMinutes >= values.length) {
			return -1;
		}
		return (int) (minutes / intervalMinutes);
	}

	public double getValue(int index) {
		return index >= 0 && index < values.length ? values[index] : MISSING;
	}

	public void setValue(int index, double value) {
		if (index >= 0 && index < values.length) {
			if (Double.compare(values[index], value) != 0) {
				changed = true;
			}
			values[index] = value;
		}
	}

	/** The same as setValue(index, value), as the gridded loss accumulators name it. */
	public void setValueAt(int index, double value) {
		setValue(index, value);
	}

	/** True once a value set one at a time differed from the value it replaced. */
	private boolean changed;

	private boolean flag;

	public boolean hasChanged() {
		return changed;
	}

	public void setValue(LocalDateTime time, double value) {
		setValue(indexOf(time), value);
	}

	/** Sets the value at the end of the step. */
	public void setValue(TimeStep step, double value) {
		setValue(step.getEnd(), value);
	}

	public void setValue(TimeStep step, float value) {
		setValue(step, (double) value);
	}

	public void addValue(TimeStep step, double value) {
		setValue(step, value);
	}

	/** The value at the end of the step. */
	public double getValue(TimeStep step) {
		return getValue(indexOf(step.getEnd()));
	}

	public double getValueAt(TimeStep step) {
		return getValue(step);
	}

	public double getValueAt(LocalDateTime time) {
		return getValue(indexOf(time));
	}

	public double valueAt(TimeStep step) {
		return getValue(step);
	}

	public double valueFor(TimeStep step) {
		return getValue(step);
	}

	public double getEndValue(TimeStep step) {
		return getValue(step);
	}

	/** The value at the start of the step, the end of the one before. */
	public double getStartValue(TimeStep step) {
		return getValue(indexOf(step.getStart()));
	}

	public double getPriorValue(TimeStep step) {
		return getStartValue(step);
	}

	public double[] getValues() {
		return values.clone();
	}

	/** Replaces the values from the window start on; the window keeps its length. */
	public void setValues(double[] newValues) {
		System.arraycopy(newValues, 0, values, 0, Math.min(newValues.length, values.length));
	}

	public void setSize(int count) {
		int old = values.length;
		values = Arrays.copyOf(values, Math.max(count, 0));
		if (values.length > old) {
			Arrays.fill(values, old, values.length, MISSING);
		}
	}

	/** Sets every value missing. */
	public void clear() {
		Arrays.fill(values, MISSING);
	}

	/** True when a value of the window is missing. */
	public boolean hasMissingValues() {
		for (double v : values) {
			if (v == MISSING) {
				return true;
			}
		}
		return false;
	}

	/** The compute of the series is complete: its values go to the store series it names (flush). */
	public int complete() {
		return flush();
	}

	public int finish() {
		return complete();
	}

	/** The values of a compute step by step are all set: the series is complete (see complete). */
	public int finishUpdate() {
		return complete();
	}

	public boolean hasData() {
		for (double v : values) {
			if (v != MISSING) {
				return true;
			}
		}
		return false;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setDecimals(int decimals) {
		setPrecision(decimals);
	}

	// ------------------------------------------------------------------ kind, units

	public SeriesKind getKind() {
		return kind;
	}

	public void setKind(SeriesKind kind) {
		this.kind = kind;
		if (series != null) {
			series.setTag(SeriesTag.of(kind));
		}
	}

	public void setSeriesKind(SeriesKind kind) {
		setKind(kind);
	}

	public void setType(SeriesKind kind) {
		setKind(kind);
	}

	public void setCategory(SeriesKind kind) {
		setKind(kind);
	}

	public int getUnitSystem() {
		return unitSystem;
	}

	/** Converts the values into the other unit system (1 English, 2 SI). */
	public void setUnitSystem(int system) {
		if (system != unitSystem && (system == 1 || system == 2)) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != MISSING) {
					values[i] = units.convert(values[i], system);
				}
			}
			unitSystem = system;
		}
	}

	public void convertUnits(int system) {
		setUnitSystem(system);
	}

	/** The same as convertUnits, under the name 002's observed-data computation uses. */
	public void convertTo(int system) {
		setUnitSystem(system);
	}

	/** Takes the values as being in the unit system (1 English, 2 SI), without converting them. */
	public void setDataType(int system) {
		unitSystem = system;
	}

	/** The unit system a gage's values are read into this record in (DataGage.getIntervalValues). */
	public int getTimeDataFlag() {
		return unitSystem;
	}

	/** The number of values the window holds. */
	public int getNumberValues() {
		return values.length;
	}

	/** The units of the values in the record's current unit system. */
	public String getBaseUnits() {
		return units.getUnits(unitSystem);
	}

	/** The units in unit system 1 (English) or 2 (SI). */
	public String getUnits(int system) {
		return units.getUnits(system);
	}

	/** What converts the values between the unit systems. */
	public MeasuredValue getConverter() {
		return units;
	}

	/** The unit system the values are written to the store in: the record's own (see flush). */
	public int getOutputUnitSystem() {
		return unitSystem;
	}

	public DssDataType getDataType() {
		return dataType;
	}

	// ------------------------------------------------------------------ store

	/** The series in the store this record is written to. */
	public HmsTimeSeries toTimeSeries() {
		if (series == null) {
			series = new HmsTimeSeries(this);
			series.setTag(SeriesTag.of(kind));
		}
		return series;
	}

	public HmsTimeSeries getTimeSeries() {
		return toTimeSeries();
	}

	public HmsTimeSeries getSeries() {
		return toTimeSeries();
	}

	/** The series of the record (003's name). */
	public HmsTimeSeries getDataSeries() {
		return toTimeSeries();
	}

	/** Marks the record for writing to the store after a run of several sequences. */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	private Unit<?> displayUnit;

	/** The unit the values are shown in (a sediment output series'); null: the record's own. */
	public void setUnit(Unit<?> unit) {
		displayUnit = unit;
	}

	public Unit<?> getUnit() {
		return displayUnit;
	}

	/** The store pathname of the series from its A, B, C and F parts. */
	public void setPathnames(String aPart, String bPart, String cPart, String fPart) {
		setPathname(aPart, bPart, cPart, fPart);
	}

	/** Writes the computed values to the store series (refresh). */
	public void commit() {
		refresh();
	}

	/** Forgets what the store series last read or wrote (reset). */
	public void release() {
		reset();
	}

	/**
	 * Reads the stored series of the file under the pathname with its C part replaced; the values
	 * stay as they are when the store does not hold it.
	 */
	public void read(String fileName, String pathname, String cPart, String timeWindow) {
		String[] parts = pathname == null ? new String[0] : pathname.split("/", -1);
		setPathname(parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "", cPart,
				parts.length > 6 ? parts[6] : "");
		HmsTimeSeries stored = toTimeSeries();
		stored.setDSSFileName(fileName);
		hec.heclib.util.doubleArrayContainer values = new hec.heclib.util.doubleArrayContainer();
		if (stored.read(values) == 0 && values.array != null) {
			setValues(values.array);
		}
	}

	/** The value at the end of the step (003's function form). */
	public double evaluate(TimeStep step) {
		return getValue(step);
	}

	/** The unit system of the values (003's name). */
	public int getUnitType() {
		return getUnitSystem();
	}

	/** The value at the start of the step (the one before the step's end). */
	public double initialValue(TimeStep step) {
		return getValue(step.previous());
	}

	/** The step of the series in minutes; the window stays where it starts. */
	public void setInterval(int minutes) {
		if (getStartTime() != null && getEndTime() != null && minutes > 0) {
			setTimeWindow(getStartTime(), getEndTime(), minutes);
		}
	}

	/** True when the store series names a file and a pathname (location and parameter) to write to. */
	public boolean isWritable() {
		HmsTimeSeries ts = toTimeSeries();
		String file = ts.DSSFileName();
		return file != null && !file.isEmpty() && !ts.dirty();
	}

	/**
	 * Writes the values from the start index on to the store series, stamped from their times,
	 * when the series names a file and a pathname; gives the store's status, or -1 when there is
	 * nothing to write to.
	 */
	public int flush() {
		HmsTimeSeries ts = toTimeSeries();
		String file = ts.DSSFileName();
		if (file == null || file.isEmpty() || startTime == null || startIndex >= values.length) {
			return -1;
		}
		TimeSeriesContainer container = new TimeSeriesContainer();
		container.fullName = ts.pathname();
		container.values = Arrays.copyOfRange(values, startIndex, values.length);
		container.numberValues = container.values.length;
		container.interval = intervalMinutes;
		container.startTime = TimeConverter.toHecTime(startTime.plusMinutes((long) startIndex * intervalMinutes)).value();
		container.units = getBaseUnits();
		container.type = dataType.toString();
		container.precision = precision;
		return ts.write(container);
	}

	/** Writes the values from the index on (see flush). */
	public int store(int fromIndex) {
		setStartIndex(fromIndex);
		return flush();
	}

	// ------------------------------------------------------------------ element series (002)

	private String label = "";
	private String description = "";
	private int mode;

	/** The window of a run: its start, end and interval. */
	public void setTimeWindow(Project2 window) {
		setTimeWindow(window.getStartTime(), window.getEndTime(), window.getIntervalMinutes());
	}

	public void setTimes(HecTime start, HecTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	/** The parts of the store pathname that name the element's series; D and E follow the times. */
	public void setPathname(String aPart, String bPart, String cPart, String fPart) {
		HmsTimeSeries ts = toTimeSeries();
		ts.setAPart(aPart);
		ts.setBPart(bPart);
		ts.setCPart(cPart);
		ts.setFPart(fPart);
	}

	/** The store pathname of the series. */
	public String getPathname() {
		return toTimeSeries().pathname();
	}

	/** Sets the whole store pathname of the series. */
	public void setPathname(String pathname) {
		toTimeSeries().setPathname(pathname);
	}

	/** True when the series names a store file and has a window to write values to. */
	public boolean isReady() {
		String file = toTimeSeries().DSSFileName();
		return file != null && !file.isEmpty() && startTime != null;
	}

	/** Writes the series again from its first value (store from index 0). */
	public int rebuild() {
		return store(0);
	}

	/** The same as setPathname, under the name the reservoir structures use. */
	public void setPath(String aPart, String bPart, String cPart, String fPart) {
		setPathname(aPart, bPart, cPart, fPart);
	}

	/** The same as setPathname, under the name the met elements use. */
	public void setPathParts(String aPart, String bPart, String cPart, String fPart) {
		setPathname(aPart, bPart, cPart, fPart);
	}

	/** The interval (minutes) the values are stamped at. */
	public void setTimeStep(int intervalMinutes) {
		this.intervalMinutes = intervalMinutes;
	}

	private GridType gridType;

	/** The kind of grid a gridded met element's series is sampled from. */
	public void setGridType(GridType gridType) {
		this.gridType = gridType;
	}

	public GridType getGridType() {
		return gridType;
	}

	public void setCPart(String cPart) {
		toTimeSeries().setCPart(cPart);
	}

	public String getBPart() {
		return toTimeSeries().bPart();
	}

	public String getFPart() {
		return toTimeSeries().fPart();
	}

	/** The text the series is shown with (the element's description). */
	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public String getLabel() {
		return label;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String getDescription() {
		return description;
	}

	/** The index the values are new from (see setStartIndex). */
	public int getIndex() {
		return startIndex;
	}

	public int getCount() {
		return values.length;
	}

	/** How the values are read between stamps: 0 interpolated, 1 averaged, 2 incremental. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public double valueAt(int index) {
		return getValue(index);
	}

	/** The values from the window start on. */
	public double[] getData() {
		return getValues();
	}

	/** Writes the values to the store series after they were computed (see flush). */
	public void refresh() {
		flush();
	}

	private int storageMode;

	/**
	 * The store series forgets what its last read or write found (HmsTimeSeries.reset); the values
	 * stay, since elements reset their series after a compute (prepareForRun) and then read the
	 * values. A new run empties the values through setTimeWindow.
	 */
	public void reset() {
		toTimeSeries().reset();
	}

	/**
	 * The element the series belongs to was renamed: the series is stored under the element's
	 * new location (its path name, or the new name when it has none) with the given C part.
	 */
	public void rename(String oldName, String pathName, String cPart, String newName) {
		HmsTimeSeries ts = toTimeSeries();
		ts.setBPart(pathName == null || pathName.isEmpty() ? newName : pathName);
		ts.setCPart(cPart);
	}

	/** How the series is stored (the run's storage mode). */
	public void setStorageMode(int storageMode) {
		this.storageMode = storageMode;
	}

	public int getStorageMode() {
		return storageMode;
	}

	/** The value at the start of the window (index 0), the initial state of the series. */
	public double getInitialValue() {
		return getValue(0);
	}

	/** The number of values (met computations' name for size). */
	public int getSize() {
		return size();
	}

	/** Commits the values to the store series (see flush). */
	public int update() {
		return flush();
	}

	private int elementIndex = -1;
	private int category;

	/** The index of the element the series belongs to, under which the run's results hold it. */
	public void setIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}

	public int getElementIndex() {
		return elementIndex;
	}

	/** The category of the run's results the series is filed under. */
	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	// ------------------------------------------------------------------ 2-D connection series (002 mesh)

	/** Makes room for count values, all missing, kept from the start on. */
	public void initialize(int count) {
		values = new double[Math.max(count, 0)];
		Arrays.fill(values, MISSING);
		startIndex = 0;
	}

	/** The time of value 0; the interval stays as it was set. */
	public void setStartTime(HecTime start) {
		this.startTime = start.getLocalDateTime();
	}

	/** Keeps only the first count values (a run that stopped early). */
	public void truncate(int count) {
		if (count < values.length) {
			setSize(count);
		}
	}

	/** Writes the values to the store series (see flush). */
	public int write() {
		return flush();
	}

	/** Makes room for the window from start to end at the interval; all values are missing. */
	public void allocate(HecTime start, HecTime end, int intervalMinutes) {
		setTimeWindow(start, end, intervalMinutes);
	}

	/** How the values are read between stamps (see setMode). */
	public void setDataMode(int mode) {
		setMode(mode);
	}

	/**
	 * Writes the values to the store file under the location (B part), parameter (C part) and run
	 * (F part); gives the store's status (see flush).
	 */
	public int storeRecord(String fileName, String location, String parameter, String runName) {
		toTimeSeries().setDSSFileName(fileName);
		setPathname("", location, parameter, runName);
		return flush();
	}

	/** The store file the series is written to. */
	public String getDssFile() {
		return toTimeSeries().DSSFileName();
	}

	public void setDssFile(String fileName) {
		toTimeSeries().setDSSFileName(fileName);
	}

	/**
	 * Sets parts A, B and F of the store pathname, each one only where it differs from the present
	 * part under the comparator (a collator that ignores case, for one); part C stays.
	 */
	public void setPaths(String aPart, String bPart, Comparator<Object> comparator, String fPart) {
		HmsTimeSeries ts = toTimeSeries();
		if (comparator.compare(aPart, ts.aPart()) != 0) {
			ts.setAPart(aPart);
		}
		if (comparator.compare(bPart, ts.bPart()) != 0) {
			ts.setBPart(bPart);
		}
		if (comparator.compare(fPart, ts.fPart()) != 0) {
			ts.setFPart(fPart);
		}
	}

	/** The same as setPaths (001's gate controls' name). */
	public void setDataSource(String aPart, String bPart, Comparator<Object> comparator, String fPart) {
		setPaths(aPart, bPart, comparator, fPart);
	}

	/** The run the series holds results of: the F part of its store pathname. */
	public void setRunKey(String runKey) {
		toTimeSeries().setFPart(runKey);
	}

	private boolean exact;

	/** Whether the values are the exact results of a partial compute (see Project2.getComputeMode). */
	public void setExact(boolean exact) {
		this.exact = exact;
	}

	public boolean isExact() {
		return exact;
	}

	/** Sets the store series the record is written to (see toTimeSeries), tagged with its kind. */
	public void setSeries(HmsTimeSeries series) {
		this.series = series;
		if (series != null) {
			series.setTag(SeriesTag.of(kind));
		}
	}

	// ------------------------------------------------------------------ 003 erosion series

	/** The store pathname of the series from its A, B, C and F parts (setPathnames). */
	public void setDssPath(String aPart, String bPart, String cPart, String fPart) {
		setPathnames(aPart, bPart, cPart, fPart);
	}

	/** The compute of the series over the element's grades is complete (finish). */
	public int finish(int gradeCount) {
		return finish();
	}

	private double peakValue;
	private double totalValue;

	/** Recomputes the series' peak and the sum of its values from the values set. */
	public void updateStatistics() {
		double peak = 0.0;
		double total = 0.0;
		for (double v : values) {
			if (v != MISSING && !Double.isNaN(v)) {
				peak = Math.max(peak, v);
				total += v;
			}
		}
		peakValue = peak;
		totalValue = total;
	}

	/** The peak of the values at the last updateStatistics. */
	public double getPeakValue() {
		return peakValue;
	}

	/** The sum of the values at the last updateStatistics. */
	public double getTotalValue() {
		return totalValue;
	}

	private String sourcePathname = "";

	/**
	 * The gage record the series is read from: its pathname in the store, with the units it is
	 * shown and kept in and its parameter (the record's own units convert the values).
	 */
	public void setDataSource(String displayUnits, String baseUnits, String parameter, String sourcePathname) {
		this.sourcePathname = sourcePathname == null ? "" : sourcePathname;
	}

	public String getSourcePathname() {
		return sourcePathname;
	}

	/** The name the chosen record is shown under (see setLabel). */
	public String getDataName() {
		return getLabel();
	}

	/** The location of the chosen record: the B part of its pathname. */
	public String getDataLocation() {
		return getBPart();
	}

	/** The run's output selection marks the series for writing when it records series of its kind. */
	public void applySelection(ElementSelector<?> view) {
		setFlag(view.accepts(getKind()));
	}

	/** Whether the values carry on from a former pass of the run rather than starting anew. */
	private boolean continuous;

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	/** The time of value 1, the end of the window's first interval (the first value a step computes). */
	public LocalDateTime getFirstStepTime() {
		return startTime == null ? null : startTime.plusMinutes(intervalMinutes);
	}
}
