package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * The time window of the run being computed, as the met and basin methods read it from their
 * owner: start and end times, the time interval in minutes and the number of intervals between
 * them. The run time, run end time and precipitation start time mark a compute that starts part
 * way through the window; each stays undefined (HecTime.isDefined false) until it is set, and the
 * methods then compute the whole window. 003 calls this type ProjectDetails, 001 also ProjectRun.
 */
public class Project2 {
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

	public Project2 getTimeWindow() {
		return this;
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
		return hms.model.data.DataComparators.isComputeActive();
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
}
