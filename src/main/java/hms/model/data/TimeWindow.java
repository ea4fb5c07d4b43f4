package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * A start and end time of the data a gage variant holds in its DSS record. The window keeps its
 * own copies of the times; getStartTime and getEndTime return those copies themselves, so a
 * caller may move a bound through them or through the setters.
 */
public class TimeWindow {
    private final HecTime startTime;
    private final HecTime endTime;

    public TimeWindow(HecTime startTime, HecTime endTime) {
        this.startTime = new HecTime(startTime);
        this.endTime = new HecTime(endTime);
    }

    public TimeWindow(TimeWindow other) {
        this(other.startTime, other.endTime);
    }

    public HecTime getStartTime() {
        return startTime;
    }

    public HecTime getEndTime() {
        return endTime;
    }

    public void setStartTime(HecTime time) {
        startTime.set(time);
    }

    public void setEndTime(HecTime time) {
        endTime.set(time);
    }

    /** The number of whole intervals of the given minutes from start to end. */
    public int countIntervals(int intervalMinutes) {
        return startTime.computeNumberIntervals(endTime, intervalMinutes);
    }

    public int getNumberIntervals(int intervalMinutes) {
        return countIntervals(intervalMinutes);
    }

    /** The window as the data list shows it: "start - end". */
    public String getDisplayName() {
        return DataComparators.formatTime(startTime, false) + " - " + DataComparators.formatTime(endTime, false);
    }

    /** Puts the bounds in order: an end before the start is swapped with it. */
    public void check() {
        if (startTime.isDefined() && endTime.isDefined() && startTime.greaterThan(endTime)) {
            HecTime start = new HecTime(startTime);
            startTime.set(endTime);
            endTime.set(start);
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
