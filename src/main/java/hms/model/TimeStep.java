package hms.model;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import hec.heclib.util.HecTime;
import hms.model.project.Project2;
import hms.model.project.RunControl;
import hms.util.TimeConverter;

/**
 * One compute interval of a run: it starts at its start time, lasts the run's interval and ends
 * at its end time, which is the time its values are stamped with. Steps are counted from 1, the
 * step that starts at the run's start. A step does not change; next(), shift(...) and the like
 * give new steps.
 * <p>
 * The compute code asks for the same times under several names: getStart, getStartTime,
 * getStartDateTime and getDateTime give the start; getEnd, getEndTime, getEndDateTime, getTime and
 * getLocalDateTime the end.
 */
public final class TimeStep {

    private final LocalDateTime start;
    private final int intervalMinutes;
    private final int index;

    private TimeStep(LocalDateTime start, int intervalMinutes, int index) {
        this.start = start;
        this.intervalMinutes = intervalMinutes;
        this.index = index;
    }

    /** The first step (index 1) of a run starting at start with the interval in minutes. */
    public static TimeStep of(LocalDateTime start, int intervalMinutes) {
        return new TimeStep(start, intervalMinutes, 1);
    }

    /** The first step of the run's time window. */
    public static TimeStep first(RunControl run) {
        return of(run.getStartTime(), run.getIntervalMinutes());
    }

    public static TimeStep of(Project2 run) {
        return first(run);
    }

    public static TimeStep fromProject(Project2 run) {
        return first(run);
    }

    /** The first step of a series starting at start with the interval in minutes. */
    public static TimeStep of(HecTime start, int intervalMinutes) {
        return of(start.getLocalDateTime(), intervalMinutes);
    }

    /** The single step from start to end. */
    public static TimeStep of(LocalDateTime start, LocalDateTime end) {
        return of(start, (int) Duration.between(start, end).toMinutes());
    }

    /** The single step from start to end. */
    public static TimeStep of(HecTime start, HecTime end) {
        return of(start.getLocalDateTime(), end.value() - start.value());
    }

    /** The step after this one. */
    public TimeStep next() {
        return new TimeStep(getEnd(), intervalMinutes, index + 1);
    }

    /** The step before this one. */
    public TimeStep previous() {
        return new TimeStep(start.minusMinutes(intervalMinutes), intervalMinutes, index - 1);
    }

    /** The same step moved by a number of minutes (for data read with a time offset). */
    public TimeStep shift(int minutes) {
        return new TimeStep(start.plusMinutes(minutes), intervalMinutes, index);
    }

    public TimeStep shiftedBy(int minutes) {
        return shift(minutes);
    }

    public TimeStep offset(int minutes) {
        return shift(minutes);
    }

    public TimeStep plusMinutes(int minutes) {
        return shift(minutes);
    }

    public TimeStep minusMinutes(int minutes) {
        return shift(-minutes);
    }

    public TimeStep copy() {
        return new TimeStep(start, intervalMinutes, index);
    }

    public LocalDateTime getStart() {
        return start;
    }

    public LocalDateTime getStartTime() {
        return start;
    }

    public LocalDateTime getStartDateTime() {
        return start;
    }

    public LocalDateTime getDateTime() {
        return start;
    }

    public LocalDateTime getEnd() {
        return start.plusMinutes(intervalMinutes);
    }

    public LocalDateTime getEndTime() {
        return getEnd();
    }

    public LocalDateTime getEndDateTime() {
        return getEnd();
    }

    public LocalDateTime getTime() {
        return getEnd();
    }

    public LocalDateTime getLocalDateTime() {
        return getEnd();
    }

    /** The day the step starts on. */
    public LocalDate getDate() {
        return start.toLocalDate();
    }

    /** Minutes from the midnight before the step's start to its start. */
    public int getMinuteOfDay() {
        return (int) ChronoUnit.MINUTES.between(start.toLocalDate().atStartOfDay(), start);
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    public int getInterval() {
        return intervalMinutes;
    }

    public int getDuration() {
        return intervalMinutes;
    }

    /** The step's number; the run's first step is 1. */
    public int getIndex() {
        return index;
    }

    public int getStepIndex() {
        return index;
    }

    /** 1 for the run's first step, 0 for the others. */
    public int getKind() {
        return index == 1 ? 1 : 0;
    }

    /** The end as data-store text ("01Jan2000, 24:00"). */
    public String getTimeString() {
        return TimeConverter.toHecTime(getEnd()).dateAndTime();
    }

    public String getLabel() {
        return getTimeString();
    }

    /** The date of the end as data-store text ("01Jan2000"). */
    public String getDateText() {
        return TimeConverter.toHecTime(getEnd()).date();
    }

    /** The time of day of the end as data-store text ("24:00"). */
    public String getTimeText() {
        return TimeConverter.toHecTime(getEnd()).time();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeStep s && s.start.equals(start) && s.intervalMinutes == intervalMinutes
                && s.index == index;
    }

    @Override
    public int hashCode() {
        return start.hashCode() * 31 + intervalMinutes * 7 + index;
    }

    @Override
    public String toString() {
        return getTimeString();
    }
}
