package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * The run control an analysis shares among its member computes: the time window of the member
 * that computes, the member compute that is active (one at a time), its state, and when the last
 * compute ended.
 */
public class ControlRecord {
    private ComputeRun activeRun;
    private int runState;
    private HecTime startTime;
    private HecTime endTime;
    private HecTime endDate;

    public ComputeRun getActiveRun() {
        return activeRun;
    }

    public void setActiveRun(ComputeRun activeRun) {
        this.activeRun = activeRun;
    }

    /** 1 while a member computes, 0 otherwise. */
    public int getRunState() {
        return runState;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    /** Marks the active compute as running or stopped. */
    public void setRunning(boolean running) {
        runState = running ? 1 : 0;
        if (activeRun != null) {
            activeRun.setRunning(running);
        }
    }

    public HecTime getStartTime() {
        return startTime;
    }

    public HecTime getEndTime() {
        return endTime;
    }

    /** The time window of the compute the control runs. */
    public void setTimeWindow(HecTime startTime, HecTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** The time the last compute ended; null while one computes. */
    public HecTime getEndDate() {
        return endDate;
    }

    public void clearEndDate() {
        endDate = null;
    }

    /** Notes now as the time the compute ended. */
    public void setEndDate() {
        endDate = new HecTime(0);
        endDate.setCurrent();
    }
}
