package hms.model.basin.reservoir;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.ModelResult;
import hms.model.NumericMethodParameter;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.ComputeState;
import hms.model.basin.ReservoirStageGage;
import hms.model.basin.BasinElement2;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.data.DataComparators;
import hms.model.data.DataItem;
import hms.model.data.DataListener;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesDescriptor;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TableData;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The route of a reservoir element (002 Reservoir; made over the element base BasinElement2, which 003's
 * ReservoirElement also extends): turns the reservoir's inflow series into its outflow
 * series one time step at a time and keeps the pool storage and elevation it computes, plus the
 * observed pool elevation from a stage gage when one is named. Index 0 of the series is the start
 * of the run and holds the initial state; step i routes from index i - 1 to index i.
 * <p>
 * Storage is in thousands of cubic metres (unit system 2) or acre-feet (unit system 1), flow in
 * m3/s or cfs, elevation in m or ft. The pool elevation comes from the elevation-storage table
 * when one is named; without it the elevation series stays missing. The subclasses give the
 * outflow of a step (routeStep) and the initial state (initialize).
 * <p>
 * In a basin file the route writes "Route: method" and its records (writeData); the records are
 * read back with blanks left out of their keys (readProperties, parseRecords).
 */
public abstract class ReservoirRoute implements RouteChange {
	protected static final double MISSING = -3.4028234663852886E38;

	protected BasinElement2 reservoir;
	protected TimeSeriesRecord inflowSeries;
	protected TimeSeriesRecord outflowSeries;
	protected final TimeSeriesRecord storageSeries;
	protected final TimeSeriesRecord stageSeries;
	private final ReservoirStageGage observedPool;

	/** Which of the three initial conditions the initial value gives. */
	protected InitialCondition initialType = InitialCondition.INITIAL_OUTFLOW;
	protected final ParamRange initialValue = new ParamRange();
	/** The initial outflow was chosen, its value maybe not given yet (else no value is inflow = outflow). */
	boolean outflowChosen;

	private String elevationStorageTable = "";
	private TableData elevationStorage;
	/** The storage method chosen for the route (getTableType); null while none is chosen. */
	protected OutflowType storageMethod;
	private boolean tableDirty = true;

	private String label = "";
	private int periodIndex;
	private DataSet dataSource;
	private boolean flag;

	private HecTime startTime;
	private HecTime endTime;
	private int interval;
	/** The last index computed; -1 before the initial state is set. */
	protected int computedIndex = -1;

	protected ReservoirRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		this.reservoir = reservoir;
		this.inflowSeries = inflow;
		this.outflowSeries = outflow;
		int unitSystem = reservoir.getUnitSystem();
		storageSeries = new TimeSeriesRecord(DssDataType.INST_VAL, unitSystem,
				new MeasuredValue("THOU M3", "AC-FT", 1000.0 / ACRE_FOOT_M3));
		storageSeries.setSeriesKind(SeriesKind.STORAGE);
		stageSeries = new TimeSeriesRecord(DssDataType.INST_VAL, unitSystem,
				new MeasuredValue("M", "FT", MeasuredValue.conversionFactor(100, 200)));
		stageSeries.setSeriesKind(SeriesKind.STAGE);
		observedPool = new ReservoirStageGage(reservoir);
	}

	private static final double ACRE_FOOT_M3 = 1233.48183754752;

	/** The reservoir element the route computes. */
	public BasinElement2 getReservoir() {
		return reservoir;
	}

	/** The editors watching the route (OutflowCurveListener). */
	private final List<OutflowCurveListener> listeners = new CopyOnWriteArrayList<>();

	void addListener(OutflowCurveListener listener) {
		listeners.add(listener);
	}

	void removeListener(OutflowCurveListener listener) {
		listeners.remove(listener);
	}

	/** Tells the route's listeners of a kind of a change. */
	protected <T extends OutflowCurveListener> void fireChange(Class<T> kind, Consumer<T> event) {
		listeners.stream().filter(kind::isInstance).map(kind::cast).forEach(event);
	}

	public abstract BasinOutflowType getMethod();

	/**
	 * Sets the initial storage and outflow at index 0 from the initial condition; inflow0 is the
	 * inflow at the start.
	 */
	protected abstract void initialize(double inflow0);

	/** Routes step i (from index i - 1 to i) over dt seconds, filling outflow and storage at i. */
	protected abstract void routeStep(int i, double dt);

	/**
	 * Settings of the route of the same kind, or of a kind the one extends (controlled outflow and
	 * rule-based), copied from the source (see copyFrom). A subclass's copy constructor builds the
	 * route first and then calls copyFrom, so its own fields exist.
	 */
	protected void copySettings(ReservoirRoute source) {
	}

	// ----------------------------------------------------------------------------- settings

	public void copyFrom(ReservoirRoute source) {
		if (source == null) {
			return;
		}
		initialType = source.initialType;
		outflowChosen = source.outflowChosen;
		initialValue.setValue(source.initialValue);
		elevationStorageTable = source.elevationStorageTable;
		storageMethod = source.storageMethod;
		tableDirty = true;
		observedPool.setName(source.observedPool.getName());
		label = source.label;
		if (getClass().isInstance(source) || source.getClass().isInstance(this)) {
			copySettings(source);
		}
	}

	public InitialCondition getInitialType() {
		return initialType;
	}

	public void setInitialCondition(InitialCondition type, double value) {
		initialType = type;
		initialValue.setValue(value);
	}

	public String getElevationStorageTable() {
		return elevationStorageTable;
	}

	public void setElevationStorageTable(String name) {
		elevationStorageTable = name == null ? "" : name;
		tableDirty = true;
	}

	/** Chooses the route's storage method; unspecified (or null) leaves it to the tables given. */
	public void setTableType(OutflowType type) {
		storageMethod = type == OutflowType.UNSPECIFIED_TABLE ? null : type;
	}

	/** The name of the table the route reads its storage relation from. */
	public String getTablePath() {
		return elevationStorageTable;
	}

	/** Looks the tables up in the project again and reads their values. */
	public void loadTable() {
		elevationStorage = findTable(elevationStorageTable, PairedDataType.ELEVATION_STORAGE_TABLE);
		tableDirty = false;
	}

	/** A table name changed: the tables are looked up again before the next compute. */
	protected void markTablesChanged() {
		tableDirty = true;
	}

	public boolean needsRefresh() {
		return tableDirty;
	}

	public void refresh() {
		loadTable();
	}

	protected static TableData findTable(String name, PairedDataType type) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		TableData table = ModelRegistry.findPairedData(name, type);
		if (table != null) {
			table.refresh();
		}
		return table;
	}

	public void setObservedPoolGage(String name) {
		observedPool.setName(name);
	}

	public String getObservedPoolGage() {
		return observedPool.getName();
	}

	public boolean hasObservedStage() {
		return observedPool.isEnabled();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public void setPeriodIndex(int index) {
		periodIndex = index;
	}

	public int getPeriodIndex() {
		return periodIndex;
	}

	public void setDataSource(DataSet source) {
		dataSource = source;
	}

	public DataSet getDataSource() {
		return dataSource;
	}

	public void setFlag(boolean value) {
		flag = value;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setInflowSeries(TimeSeriesRecord inflow) {
		inflowSeries = inflow;
	}

	public void setOutflowSeries(TimeSeriesRecord outflow) {
		outflowSeries = outflow;
	}

	public TimeSeriesRecord getOutflow() {
		return outflowSeries;
	}

	public TimeSeriesRecord getInflow() {
		return inflowSeries;
	}

	/** The run window: the route's own series take it and the computed state is cleared. */
	public void updateTimes(HecTime start, HecTime end, int intervalMinutes) {
		startTime = new HecTime(start);
		endTime = new HecTime(end);
		interval = intervalMinutes;
		storageSeries.setUnitSystem(reservoir.getUnitSystem());
		storageSeries.setTimeWindow(start, end, intervalMinutes);
		stageSeries.setUnitSystem(reservoir.getUnitSystem());
		stageSeries.setTimeWindow(start, end, intervalMinutes);
		observedPool.setTimes(start, end, intervalMinutes);
		computedIndex = -1;
	}

	/**
	 * The storage and elevation series are stored with the reservoir's outflow: under its
	 * element name (B part) and its run (F part).
	 */
	private void storeWithOutflow() {
		if (outflowSeries.getBPart() != null && !outflowSeries.getBPart().isEmpty()) {
			storageSeries.setPathname("", outflowSeries.getBPart(), "STORAGE", outflowSeries.getFPart());
			stageSeries.setPathname("", outflowSeries.getBPart(), "ELEVATION", outflowSeries.getFPart());
		}
	}

	/** Renames the series the route stores (their B part is the element name). */
	public void updateRecord(String oldName, String qualifiedName, String newName) {
		String fPart = storageSeries.getFPart();
		storageSeries.setPathname("", qualifiedName, "STORAGE", fPart);
		stageSeries.setPathname("", qualifiedName, "ELEVATION", fPart);
		observedPool.setPathname("", qualifiedName, fPart);
	}

	// ----------------------------------------------------------------------------- compute

	/** Clears the computed state; the next compute starts again from the initial condition. */
	public void reset() {
		computedIndex = -1;
		observedPool.setValid(false);
	}

	/** Before a run: the tables are read and the computed state cleared. */
	public void prepare() {
		if (tableDirty) {
			loadTable();
		}
		reset();
	}

	public boolean isBlendingOnly() {
		return false;
	}

	/** Computes the steps up to the time given (the end of the current step). */
	public void computeAt(HecTime time, boolean defer) {
		Project2 run = reservoir.getSimulationRun();
		if (startTime == null && run != null) {
			// the window's first time: the route's series take the window of the run
			updateTimes(run.getStartTime(), run.getEndTime(), run.getInterval());
		}
		if (startTime == null) {
			return;
		}
		int index = startTime.computeNumberIntervals(time, interval);
		computeThrough(index);
	}

	/** Computes the steps up to endIndex of the period that starts at start. */
	public void computePeriod(int endIndex, HecTime start, int intervalMinutes) {
		if (startTime == null || interval != intervalMinutes) {
			// the route's series take the window of the run the reservoir computes in
			Project2 run = reservoir.getSimulationRun();
			if (run != null) {
				updateTimes(run.getStartTime(), run.getEndTime(), intervalMinutes);
			} else {
				HecTime end = endTime != null ? endTime : new HecTime(start);
				updateTimes(start, end, intervalMinutes);
			}
		}
		computeThrough(endIndex);
	}

	/** Computes every step of the run window. */
	public void computeTimeSeries() {
		if (inflowSeries == null) {
			return;
		}
		computeThrough(inflowSeries.size() - 1);
	}

	protected void computeThrough(int endIndex) {
		if (inflowSeries == null || outflowSeries == null || inflowSeries.size() == 0) {
			return;
		}
		int last = Math.min(endIndex, inflowSeries.size() - 1);
		if (tableDirty) {
			loadTable();
		}
		if (computedIndex < 0) {
			// The run computes from its first period: as for a reach, the first period's inflow
			// stands for a missing inflow at the start of the window.
			if (inflowSeries.getValue(0) == MISSING && last >= 1) {
				inflowSeries.setValue(0, inflowSeries.getValue(1));
			} else if (inflowSeries.getValue(0) == MISSING) {
				return;
			}
			storeWithOutflow();
			initialize(inflowSeries.getValue(0));
			updateStage(0);
			computedIndex = 0;
		}
		double dt = getIntervalSeconds();
		for (int i = computedIndex + 1; i <= last; i++) {
			routeStep(i, dt);
			updateStage(i);
			computedIndex = i;
		}
		if (hasObservedStage()) {
			observedPool.computeInto(reservoir.getRun(), stageSeries);
		}
	}

	/** The time of the series value at index i (the start of the window at 0); null before the window is set. */
	protected LocalDateTime timeAt(int i) {
		if (startTime == null) {
			return null;
		}
		return startTime.getLocalDateTime().plusSeconds((long) (i * getIntervalSeconds()));
	}

	protected double getIntervalSeconds() {
		int minutes = interval > 0 ? interval : inflowSeries.getIntervalMinutes();
		return minutes * 60.0;
	}

	/** Cubic metres (SI) or cubic feet (English) in one unit of storage. */
	protected double storageUnit() {
		return reservoir.getUnitSystem() == 1 ? 43560.0 : 1000.0;
	}

	private void updateStage(int i) {
		double storage = storageSeries.getValue(i);
		stageSeries.setValue(i, storage == MISSING ? MISSING : elevationFor(storage));
	}

	/** The pool elevation for a storage, from the elevation-storage table; missing without it. */
	public double elevationFor(double storage) {
		if (elevationStorage == null) {
			return MISSING;
		}
		return elevationStorage.interpolateX(storage, reservoir.getUnitSystem());
	}

	/** The storage at an elevation, from the elevation-storage table; missing without it. */
	public double lookupValue(double elevation) {
		if (elevationStorage == null) {
			return MISSING;
		}
		return elevationStorage.interpolate(elevation, reservoir.getUnitSystem());
	}

	protected boolean hasElevationStorage() {
		return elevationStorage != null;
	}

	/** The lowest and highest storage of the elevation-storage table; null without the table. */
	protected double[] storageLimits() {
		if (elevationStorage == null) {
			return null;
		}
		int system = reservoir.getUnitSystem();
		double low = elevationStorage.getMinY(system);
		double high = elevationStorage.getMaxY(system);
		if (low == MISSING || high == MISSING) {
			return null;
		}
		return new double[] {low, high};
	}

	/** The pool elevation at the last index computed. */
	public double getCurrentStage() {
		if (computedIndex < 0) {
			return MISSING;
		}
		return stageSeries.getValue(computedIndex);
	}

	/** The flow to the auxiliary target at the last index computed; routes without one send none. */
	public double getAuxiliaryFlow() {
		return 0.0;
	}

	// ----------------------------------------------------------------------------- results

	public TimeSeriesRecord getStageSeries() {
		return stageSeries;
	}

	public TimeSeriesRecord getObservedStageSeries() {
		return observedPool.getObservedSeries();
	}

	public HmsTimeSeries getObservedSeries() {
		return observedPool.getObservedSeries().toTimeSeries();
	}

	public HmsTimeSeries getStorageSeries() {
		return storageSeries.toTimeSeries();
	}

	/** The outflow the reservoir would release without regulation: the routed outflow. */
	public TimeSeriesRecord getUnregulatedOutflow() {
		return outflowSeries;
	}

	public List getTimeSeriesList() {
		List list = new ArrayList();
		HmsTimeSeries storage = storageSeries.toTimeSeries();
		storage.setTag(SeriesTag.of(SeriesKind.STORAGE));
		list.add(storage);
		if (hasElevationStorage()) {
			HmsTimeSeries stage = stageSeries.toTimeSeries();
			stage.setTag(SeriesTag.of(SeriesKind.STAGE));
			list.add(stage);
		}
		if (hasObservedStage()) {
			HmsTimeSeries observed = getObservedSeries();
			observed.setTag(SeriesTag.of(SeriesKind.OBSERVED_RESERVOIR_ELEVATION));
			list.add(observed);
		}
		return list;
	}

	public List getDataTypes() {
		List types = new ArrayList();
		types.add(SeriesTag.of(SeriesKind.STORAGE));
		if (hasElevationStorage()) {
			types.add(SeriesTag.of(SeriesKind.STAGE));
		}
		if (hasObservedStage()) {
			types.add(SeriesTag.of(SeriesKind.OBSERVED_RESERVOIR_ELEVATION));
		}
		return types;
	}

	public TimeSeriesRecord findData(SeriesTag tag) {
		if (tag == null) {
			return null;
		}
		switch (tag.getKind()) {
			case STORAGE:
				return storageSeries;
			case STAGE:
				return hasElevationStorage() ? stageSeries : null;
			case OBSERVED_RESERVOIR_ELEVATION:
				return hasObservedStage() ? observedPool.getObservedSeries() : null;
			default:
				return null;
		}
	}

	// ----------------------------------------------------------------------------- data names

	/** Renames references to a gage of that type; returns how many were renamed. */
	public int countValues(String oldName, String newName, GageType type) {
		if (type == GageType.STAGE_GAGE && sameName(observedPool.getName(), oldName)) {
			observedPool.setName(newName);
			return 1;
		}
		return 0;
	}

	/** Drops references to a gage of that type; returns how many were dropped. */
	public int countValuesByName(String name, GageType type) {
		if (type == GageType.STAGE_GAGE && sameName(observedPool.getName(), name)) {
			observedPool.setName("");
			return 1;
		}
		return 0;
	}

	/** Renames references to a paired data table of that type; returns how many were renamed. */
	public int countPairedValues(String oldName, String newName, PairedDataType type) {
		if (type == PairedDataType.ELEVATION_STORAGE_TABLE && sameName(elevationStorageTable, oldName)) {
			setElevationStorageTable(newName);
			return 1;
		}
		return 0;
	}

	/** Drops references to a paired data table of that type; returns how many were dropped. */
	public int countPairedValuesByName(String name, PairedDataType type) {
		if (type == PairedDataType.ELEVATION_STORAGE_TABLE && sameName(elevationStorageTable, name)) {
			setElevationStorageTable("");
			return 1;
		}
		return 0;
	}

	protected static boolean sameName(String a, String b) {
		return a != null && b != null && !a.isEmpty() && DataComparators.nameComparator().compare(a, b) == 0;
	}

	// ----------------------------------------------------------------------------- parameters

	/** The parameters an optimization may adjust: the initial condition. */
	public List getEntries() {
		List entries = new ArrayList();
		entries.add(new NumericMethodParameter(initialType, initialValue));
		return entries;
	}

	/** The initial value; unset for a parameter the route does not have. */
	public ParamRange getParameterInfo(NumericMethodParameter parameter) {
		if (isInitial(parameter)) {
			return initialValue;
		}
		return new ParamRange();
	}

	/** The parameter is the initial condition: its type, or its basin-file name ("Initial Storage") as a trial names it. */
	private boolean isInitial(NumericMethodParameter parameter) {
		return parameter != null && (parameter.getType() == initialType
				|| initialType.getInternalName().equalsIgnoreCase(String.valueOf(parameter.getType())));
	}

	/** Sets the initial value from an optimization; -1 for a parameter the route does not have. */
	public int fillParameter(NumericMethodParameter parameter, HecDouble value) {
		if (isInitial(parameter)) {
			initialValue.setValue(value);
			computedIndex = -1;
			return 0;
		}
		return -1;
	}

	/** The initial value stays as it is; a route keeps no per-parameter switch. */
	public void setParameter(NumericMethodParameter parameter, boolean state) {
	}

	/** Routes report no bounds of their own. */
	public ModelResult getParameterBounds(NumericMethodParameter parameter) {
		return null;
	}

	// ----------------------------------------------------------------------------- checks

	/** True when the route has what it needs to compute. */
	public boolean isValid() {
		return validate() == 0;
	}

	/** Counts the problems that keep the route from computing. */
	public int validate() {
		int errors = 0;
		if (!elevationStorageTable.isEmpty() && findTable(elevationStorageTable, PairedDataType.ELEVATION_STORAGE_TABLE) == null) {
			errors += reportMissing("Elevation-Storage Table", elevationStorageTable);
		}
		// Without a value the initial outflow is the inflow at the start; a storage or an
		// elevation must be given.
		if (initialType != InitialCondition.INITIAL_OUTFLOW && !initialValue.hasValue()) {
			errors += reportMissing(initialType.getInternalName(), "");
		}
		if (initialType == InitialCondition.INITIAL_ELEVATION && elevationStorageTable.isEmpty()) {
			errors += reportMissing("Elevation-Storage Table", "");
		}
		return errors;
	}

	/**
	 * Reports a value of the route's block that is not given or names nothing in the project
	 * (ERROR 41507: reservoir, keyword, name); one error.
	 */
	protected int reportMissing(String keyword, String name) {
		reservoir.reportError(41507, new Object[] {reservoir.getName(), keyword, name}, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
		return 1;
	}

	// ----------------------------------------------------------------------------- files

	public void writeData(PrintWriter writer) {
		writer.println("     Route: " + getMethod());
		writeParameters(writer);
		if (!elevationStorageTable.isEmpty()) {
			writer.println("     Elevation-Storage Table: " + elevationStorageTable);
		}
		if (storageMethod != null) {
			writer.println("     Storage Method: " + storageMethod);
		}
		// the outflow chosen with no value is its keyword alone (no keyword is inflow = outflow)
		if (initialValue.hasValue() || outflowChosen) {
			writer.println("     " + initialType.getInternalName() + ": " + initialValue);
		}
		if (hasObservedStage()) {
			writer.println("     Observed Pool Elevation Gage: " + observedPool.getName());
		}
	}

	/** The lines of the route's own method (tables, gages) in its block. */
	protected void writeParameters(PrintWriter writer) {
	}

	/** The end of the route's part of the block: the state it finished with. Returns 0. */
	public int writeEnd(PrintWriter writer) {
		if (computedIndex >= 0) {
			writer.println("     Final Storage: " + storageSeries.getValue(computedIndex));
			writer.println("     Final Outflow: " + outflowSeries.getValue(computedIndex));
		}
		return 0;
	}

	/** Reads the route's records of a block; the records it takes are marked processed. */
	public void readProperties(List cards) {
		for (Object card : cards) {
			PropertyEntry record = (PropertyEntry) card;
			if (record.processed) {
				continue;
			}
			String key = record.key.replace(" ", "");
			if (key.equalsIgnoreCase("Route") || key.equalsIgnoreCase("End")) {
				if (key.equalsIgnoreCase("End")) {
					return;
				}
				continue;
			}
			if (readRecord(key, record.value)) {
				record.processed = true;
			}
		}
	}

	/** Reads the records that follow a "Route: method" line; 0, or -1 for another method. */
	public int parseRecords(String method, List cards) {
		if (method == null || !method.equalsIgnoreCase(getMethod().toString())) {
			return -1;
		}
		readProperties(cards);
		return 0;
	}

	/** One record of the block (key without blanks); false when it is not the route's. */
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("Elevation-StorageTable")) {
			setElevationStorageTable(value);
			return true;
		}
		if (key.equalsIgnoreCase("StorageMethod")) {
			for (OutflowType type : OutflowType.values()) {
				if (type.name().equalsIgnoreCase(value)) {
					setTableType(type);
				}
			}
			return true;
		}
		if (key.equalsIgnoreCase("ObservedPoolElevationGage")) {
			setObservedPoolGage(value);
			return true;
		}
		for (InitialCondition type : InitialCondition.values()) {
			if (type != InitialCondition.UNDEFINED && key.equalsIgnoreCase(type.getInternalName().replace(" ", ""))) {
				initialType = type;
				initialValue.parse(value);
				outflowChosen = type == InitialCondition.INITIAL_OUTFLOW;
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		observedPool.dispose();
		elevationStorage = null;
		reservoir = null;
		inflowSeries = null;
		outflowSeries = null;
	}

	// ----------------------------------------------------------------------------- RouteChange

	// 003's ReservoirElement drives its route through RouteChange: the calls below are those of
	// the route above under 003's names.

	@Override
	public BasinOutflowType getMethodType() {
		return getMethod();
	}

	@Override
	public void setSequence(int value) {
		setPeriodIndex(value);
	}

	/** The route's results carry no properties of their own. */
	@Override
	public void writeDss(String key, String units, String value) {
	}

	@Override
	public void setWindow(LocalDateTime startTime, LocalDateTime endTime, int duration) {
		updateTimes(TimeConverter.toHecTime(startTime), TimeConverter.toHecTime(endTime), duration);
	}

	@Override
	public void setInflow(TimeSeriesRecord inflow) {
		setInflowSeries(inflow);
	}

	@Override
	public void setOutflow(TimeSeriesRecord outflow) {
		setOutflowSeries(outflow);
	}

	@Override
	public List<HmsTimeSeries> getSeriesList() {
		return getTimeSeriesList();
	}

	@Override
	public TimeSeriesRecord getSeries(SeriesDescriptor descriptor) {
		return findData(descriptor.getTag());
	}

	@Override
	public List<SeriesDescriptor> getDescriptors() {
		List<SeriesDescriptor> result = new ArrayList<>();
		for (Object type : getDataTypes()) {
			result.add(SeriesDescriptor.of(((SeriesTag) type).getKind()));
		}
		return result;
	}

	@Override
	public OutflowType getTableType() {
		if (storageMethod != null) {
			return storageMethod;
		}
		return getElevationStorageTable().isEmpty() ? OutflowType.UNSPECIFIED_TABLE : OutflowType.ELEVATION_STORAGE;
	}

	@Override
	public TimeSeriesRecord getRouteFunction() {
		return stageSeries;
	}

	/** The lowest pool elevation: the elevation of the table's lowest storage; -Float.MAX_VALUE without. */
	public double getBottomElevation() {
		if (needsRefresh()) {
			loadTable();
		}
		double[] limits = storageLimits();
		if (limits == null) {
			return -Float.MAX_VALUE;
		}
		double elevation = elevationFor(limits[0]);
		return elevation == MISSING ? -Float.MAX_VALUE : elevation;
	}

	@Override
	public TimeSeriesRecord getElevationSeries() {
		return stageSeries;
	}

	@Override
	public TimeSeriesRecord getSourceSeries() {
		return inflowSeries;
	}

	@Override
	public TimeSeriesRecord getInflowSeriesSource() {
		return inflowSeries;
	}

	/** Routes without an auxiliary outlet send nothing to the auxiliary location. */
	@Override
	public TimeSeriesRecord getAuxiliaryFlowSeries() {
		return null;
	}

	/** The route reads its tables and gages when it computes; no listener is kept. */
	@Override
	public void onSeriesChanged(DataListener listener) {
	}

	@Override
	public boolean hasAuxiliary() {
		return getAuxiliaryFlowSeries() != null;
	}

	@Override
	public boolean hasStorageData() {
		return !getTablePath().isEmpty();
	}

	@Override
	public double getPeakOutflow() {
		double peak = MISSING;
		for (int i = 0; outflowSeries != null && i <= computedIndex; i++) {
			peak = Math.max(peak, outflowSeries.getValue(i));
		}
		return peak;
	}

	@Override
	public int countErrors() {
		return validate();
	}

	@Override
	public void initialize() {
		prepare();
	}

	@Override
	public void setTimeStep(TimeStep timeStep) {
		computeAt(TimeConverter.toHecTime(timeStep.getEnd()), false);
	}

	@Override
	public void prepare(TimeStep timeStep) {
		computeAt(TimeConverter.toHecTime(timeStep.getEnd()), false);
	}

	@Override
	public void simulate(TimeStep timeStep, boolean defer) {
		computeAt(TimeConverter.toHecTime(timeStep.getEnd()), defer);
	}

	@Override
	public ComputeState advance(TimeStep timeStep) {
		simulate(timeStep, false);
		return ComputeState.PERIOD_COMPUTED;
	}

	@Override
	public double getOutflowFor(TimeStep timeStep) {
		if (startTime == null) {
			return MISSING;
		}
		int index = startTime.computeNumberIntervals(TimeConverter.toHecTime(timeStep.getEnd()), interval);
		return index >= 0 && index <= computedIndex ? outflowSeries.getValue(index) : MISSING;
	}

	@Override
	public double getCalculatedFlow() {
		return computedIndex < 0 ? MISSING : outflowSeries.getValue(computedIndex);
	}

	/** The steps are kept as they are computed. */
	@Override
	public void applyTimeStep(TimeStep timeStep) {
	}

	@Override
	public void finishCompute() {
		computeTimeSeries();
	}

	@Override
	public boolean isChanged() {
		return needsRefresh();
	}

	@Override
	public boolean needsUpdate() {
		return needsRefresh();
	}

	@Override
	public void updateStep() {
		refresh();
	}

	@Override
	public String getMessage() {
		return label;
	}

	/** The label is kept with the route's settings (setLabel) and written with them. */
	@Override
	public void applyLabel() {
	}

	/** Flow in thousands of the flow unit, as the element scales it back (convertOutflow). */
	@Override
	public double convertOutflow(double outflow) {
		return outflow == MISSING ? MISSING : outflow / 1000.0;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void solve(TimeStep step) {
		simulate(step, false);
	}

	/** The pool keeps the sediment the sediment method deposits; the route adds none to it. */
	@Override
	public void routeSediment(ComputeBuffer buffer, double surfaceElevation, int duration, ComputeBuffer cumulative) {
	}

	@Override
	public void setRouteElement(RouteChange source) {
		if (source instanceof ReservoirRoute route) {
			copyFrom(route);
		}
	}

	@Override
	public void setGage(String name) {
		setObservedPoolGage(name);
	}

	@Override
	public void readParameters(List<PropertyEntry> records) {
		readProperties(records);
	}

	@Override
	public int readRecord(String method, List<PropertyEntry> records) {
		return parseRecords(method, records);
	}

	/** The route reads no stored records of its own. */
	@Override
	public int readRecord(String command, DataItem item) {
		return 0;
	}

	@Override
	public int readRecord(String command, String dssPart, DataItem item) {
		return 0;
	}

	@Override
	public int readRecord(String command, String dssPart, PropertyEntry record) {
		return 0;
	}

	@Override
	public int readRecord(String command, PropertyEntry record) {
		return 0;
	}

	@Override
	public void writeDetails(PrintWriter writer) {
		writeData(writer);
	}

	@Override
	public int writeSummary(PrintWriter writer) {
		return writeEnd(writer);
	}

	/** The route has no attribute of its own beyond its initial condition. */
	@Override
	public void setAttribute(Attribute2 attribute, boolean category) {
	}

	@Override
	public List<Parameter2<?>> getParameters() {
		List<Parameter2<?>> parameters = new ArrayList<>();
		parameters.add(new Attribute2(initialType, initialValue));
		return parameters;
	}

	@Override
	public int setParameter(Parameter2<?> key, HecDouble value) {
		return fillParameter(new NumericMethodParameter(key.getType(), initialValue), value);
	}

	@Override
	public ParamRange getParameterValue(Parameter2<?> key) {
		ParamRange value = getParameterInfo(new NumericMethodParameter(key.getType(), initialValue));
		return value == null ? new ParamRange() : value;
	}

	@Override
	public Model getModelFor(Attribute2 attribute) {
		return null;
	}
}
