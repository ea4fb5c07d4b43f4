package hms.model.project;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.compute.RunOutputStore;
import hms.model.data.DataComparators;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ComputeResult;
import hms.model.element.ModelContainer;

/**
 * The time window of the run being computed, as the met and basin methods read it from their
 * owner: start and end times, the time interval in minutes and the number of intervals between
 * them. The run time, run end time and precipitation start time mark a compute that starts part
 * way through the window; each stays undefined (HecTime.isDefined false) until it is set, and the
 * methods then compute the whole window. 003 calls this type ProjectDetails, 001 also ProjectRun.
 */
public class Project2 implements RunControl {
	private final HecTime startTime;
	private final HecTime endTime;
	private final int intervalMinutes;
	private final HecTime runTime = new HecTime();
	private final HecTime runEndTime = new HecTime();
	private final HecTime precipStartTime = new HecTime();

	public Project2(HecTime startTime, HecTime endTime, int intervalMinutes) {
		this.startTime = new HecTime(startTime);
		this.endTime = new HecTime(endTime);
		this.intervalMinutes = intervalMinutes;
	}

	/** A copy of the window start, so callers may change what they get. */
	public HecTime getStartTime() {
		return new HecTime(startTime);
	}

	/** The number of intervals of the window (002's observed-data computation). */
	public int getNumberIntervals() {
		return getStepCount();
	}

	/** The model the run computes: the run's own window, which makes the series its elements read. */
	public Project2 getModel() {
		return this;
	}

	/** A new flow series of the run, in M3/S (SI) or CFS, with no window yet. */
	public TimeSeriesRecord createOutflowSeries() {
		MeasuredValue units = new MeasuredValue("M3/S", "CFS", MeasuredValue.conversionFactor(120, 220));
		TimeSeriesRecord series = new TimeSeriesRecord(DssDataType.INST_VAL, 2, units);
		series.setSeriesKind(SeriesKind.OUTFLOW);
		return series;
	}

	/** The number of steps of the window. */
	public int getIntervalCount() {
		return getStepCount();
	}

	/** The first time of the window (003's reservoir result group). */
	public HecTime getFirstTime() {
		return getStartTime();
	}

	public HecTime getLastTime() {
		return getEndTime();
	}

	/**
	 * The number of sequences the run computes its window in: one for a plain run, which computes
	 * the whole window at once.
	 */
	public int getSequenceCount() {
		return sequenceCount;
	}

	public void setSequenceCount(int count) {
		sequenceCount = count;
	}

	public HecTime getRunStartTime() {
		return getStartTime();
	}

	public HecTime getEndTime() {
		return new HecTime(endTime);
	}

	public int getIntervalMinutes() {
		return intervalMinutes;
	}

	public int getTimeInterval() {
		return intervalMinutes;
	}

	public int getTimeStepMinutes() {
		return intervalMinutes;
	}

	private volatile boolean loading;
	private int sequenceCount = 1;

	/** Whether the project is being read from its files (methods then compute no values). */
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public int getInterval() {
		return intervalMinutes;
	}

	/** The number of whole intervals from the start to the end of the window. */
	public int getStepCount() {
		return startTime.computeNumberIntervals(endTime, intervalMinutes);
	}

	public int getNumSteps() {
		return getStepCount();
	}

	public int getTimeStepCount() {
		return getStepCount();
	}

	public HecTime getRunTime() {
		return new HecTime(runTime);
	}

	public void setRunTime(HecTime time) {
		runTime.set(time);
	}

	public HecTime getRunEndTime() {
		return new HecTime(runEndTime);
	}

	public void setRunEndTime(HecTime time) {
		runEndTime.set(time);
	}

	public HecTime getPrecipStartTime() {
		return new HecTime(precipStartTime);
	}

	public void setPrecipStartTime(HecTime time) {
		precipStartTime.set(time);
	}

	/** The run's time window: the run itself (start, end and interval). */
	public Project2 getWindow() {
		return this;
	}

	/** The run's control specification: the run itself. */
	public Project2 getControl() {
		return this;
	}

	/** The time the run starts at (getStartTime). */
	public HecTime getStart() {
		return getStartTime();
	}

	public Project2 getTimeWindow() {
		return this;
	}

	/** The run's control specifications (start, end and interval): the run itself. */
	public Project2 getControlSpecs() {
		return this;
	}

	/** The run control of the window (its start, end and time step): the window itself. */
	public Project2 getRunControl() {
		return this;
	}

	/** True when both the start and the end of the window are set. */
	public boolean hasTimeWindow() {
		return startTime.isDefined() && endTime.isDefined();
	}

	/**
	 * The time the run computes the named element from: the run time when the run starts part
	 * way through the window, otherwise the window start; every element starts at the same time.
	 */
	public HecTime getTimeOf(String elementName) {
		return runTime.isDefined() ? getRunTime() : getStartTime();
	}

	/** The run's elements may not be edited while a compute is active. */
	public boolean isEditLocked() {
		return DataComparators.isComputeActive();
	}

	private int iterationCount = 1;
	private final ComputeTracker computeTracker = new ComputeTracker();
	private final RunOptions options = new RunOptions();

	/** How many times the run computes the basin (more than once when it iterates). */
	public int getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	/** Counts the element computations of the run. */
	public ComputeTracker getComputeTracker() {
		return computeTracker;
	}

	public RunOptions getOptions() {
		return options;
	}

	/** The number of periods the run's series hold: one per interval of the window. */
	public int getPeriodCount() {
		return getStepCount();
	}

	/** The number of periods of the sediment computation, which runs at the flow interval. */
	public int getSedimentPeriodCount() {
		return getStepCount();
	}

	private String pathPrefix = "";
	private String pathSuffix = "";

	/** The A part of the store pathnames of the run's results. */
	public String getPathPrefix() {
		return pathPrefix;
	}

	/** The F part of the store pathnames of the run's results. */
	public String getPathSuffix() {
		return pathSuffix;
	}

	public void setPathParts(String prefix, String suffix) {
		pathPrefix = prefix == null ? "" : prefix;
		pathSuffix = suffix == null ? "" : suffix;
	}

	/** The run's options (getOptions). */
	public RunOptions getSettings() {
		return options;
	}

	/** The run's options, under the name 003's erosion methods use. */
	public RunOptions getRunSettings() {
		return getSettings();
	}

	/** Counts the element computations of the run (getComputeTracker). */
	public ComputeTracker getProgress() {
		return computeTracker;
	}

	/** Where the results of the compute start: the run time when the compute starts part way, else the window start. */
	public HecTime getResultStart() {
		return runTime.isDefined() ? new HecTime(runTime) : getStartTime();
	}

	private int computeMode = 1;

	/** How the run computes: 1 computes everything; higher modes compute part of it. */
	public int getComputeMode() {
		return computeMode;
	}

	public void setComputeMode(int mode) {
		computeMode = mode;
	}

	// -- The compute of the run (BasinComputer) -------------------------------------------- //

	private Project project;
	private RunOutputStore outputStore;
	private final HecTime stepTime = new HecTime();
	private volatile boolean stopRequested;

	/** The start of the window (getStartTime), as the basin compute reads it. */
	public HecTime getStartDate() {
		return getStartTime();
	}

	public HecTime getEndDate() {
		return getEndTime();
	}

	/** The compute's time step in minutes: the interval. */
	public int getTimeStep() {
		return intervalMinutes;
	}

	/** The start of the step being computed. */
	public void setTime(HecTime time) {
		stepTime.set(time);
	}

	public HecTime getTime() {
		return new HecTime(stepTime);
	}

	/** The run's clock: the time of the step being computed, the window start before a step is set. */
	public HecTime getClock() {
		return stepTime.isDefined() ? getTime() : getStartTime();
	}

	/** The pass of the run being computed, from 1 (a run that iterates computes the basin more than once). */
	public int getIteration() {
		return iteration;
	}

	/** The run computes its basin once; a run that iterates would count its passes here. */
	private final int iteration = 1;

	/** The time a compute that starts part way through the window starts from (the run time). */
	public HecTime getComputeTime() {
		return getRunTime();
	}

	/** The project the run belongs to: the one set, else the open project. */
	public Project getProject() {
		return project != null ? project : ModelRegistry.getProject();
	}

	public void setProject(Project project) {
		this.project = project;
	}

	private ComputeResult computeResult;

	/** The run computed over this window; null until the run sets itself. */
	public ComputeResult getComputeResult() {
		return computeResult;
	}

	public void setComputeResult(ComputeResult computeResult) {
		this.computeResult = computeResult;
	}

	/** The basin of the run computed over this window; null before the run sets itself. */
	public Basin getBasin() {
		if (computeResult == null) {
			return null;
		}
		BasinModel basinModel = getProject().getBasinProxy(computeResult.getBasinName());
		return basinModel == null ? null : basinModel.getBasinModel();
	}

	/** The store the run's results are written to; null until a compute sets one. */
	public RunOutputStore getOutputStore() {
		return outputStore;
	}

	public void setOutputStore(RunOutputStore outputStore) {
		this.outputStore = outputStore;
	}

	/** What the compute reports its status and progress to: the run's output store. */
	public ModelContainer getModelContainer() {
		return outputStore;
	}

	/** Reports a message of the compute. */
	public void logMessage(int messageId, Object[] args, ErrorLevel level, ErrorDestination destination) {
		ErrorProcessor.notifyError(messageId, args, level, destination);
	}

	/** Asks the running compute to stop after the step it is computing. */
	public void requestStop() {
		stopRequested = true;
	}

	public boolean isStopRequested() {
		return stopRequested;
	}

	/** A new compute of the run starts: no stop is requested. */
	public void clearStopRequest() {
		stopRequested = false;
	}
}
