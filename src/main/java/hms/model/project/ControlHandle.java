package hms.model.project;

import hec.heclib.util.HecTime;

/**
 * A control specification of the project: its name, description and file, and the time window
 * and time interval (minutes) of the runs that use it.
 */
public class ControlHandle {

    private final String name;

    private String description = "";

    private String fileName = "";

    private String filePath = "";

    private final HecTime startTime = new HecTime();

    private final HecTime endTime = new HecTime();

    private int timeInterval;

    public ControlHandle(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** The file's name, relative to the project directory. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public HecTime getStartTime() {
        return new HecTime(startTime);
    }

    public void setStartTime(HecTime time) {
        startTime.set(time);
    }

    public HecTime getEndTime() {
        return new HecTime(endTime);
    }

    public void setEndTime(HecTime time) {
        endTime.set(time);
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    /** The interval code of the specification: its time interval in minutes (ControlDurations labels it). */
    public int getCode() {
        return timeInterval;
    }

    public void setTimeInterval(int minutes) {
        this.timeInterval = minutes;
    }
}
