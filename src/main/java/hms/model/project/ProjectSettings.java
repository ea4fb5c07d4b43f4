package hms.model.project;

import hec.heclib.util.HecTime;

import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A control specification read from its file: the time window (Start Date, Start Time, End Date,
 * End Time) and the Time Interval in minutes of the runs that use it. Times in the file are
 * display times and are kept as data times. A file that can't be read gives undefined times.
 */
public class ProjectSettings extends Project2 {

    private static final Logger LOG = Logger.getLogger(ProjectSettings.class.getName());

    /** The entries of the control's block, kept until releaseReferences. */
    private List<PropertyEntry> entries;

    private ProjectSettings(HecTime start, HecTime end, int interval, List<PropertyEntry> entries) {
        super(start, end, interval);
        this.entries = entries;
    }

    /** Reads the control specification file at the given path. */
    public static ProjectSettings load(String path) {
        List<PropertyEntry> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            DataTimeUtil.readEntries(reader, entries, false, false);
        } catch (IOException e) {
            LOG.log(Level.WARNING, path, e);
        }
        HecTime start = new HecTime();
        HecTime end = new HecTime();
        int interval = 0;
        for (PropertyEntry entry : entries) {
            if (entry.key.equalsIgnoreCase("StartDate")) {
                start.setDate(entry.value);
            } else if (entry.key.equalsIgnoreCase("StartTime")) {
                start.setTime(entry.value);
            } else if (entry.key.equalsIgnoreCase("EndDate")) {
                end.setDate(entry.value);
            } else if (entry.key.equalsIgnoreCase("EndTime")) {
                end.setTime(entry.value);
            } else if (entry.key.equalsIgnoreCase("TimeInterval")) {
                try {
                    interval = Integer.parseInt(entry.value.trim());
                } catch (NumberFormatException e) {
                    LOG.log(Level.WARNING, path, e);
                }
            }
        }
        if (start.isDefined()) {
            start = DataTimeUtil.toDataTime(start);
        }
        if (end.isDefined()) {
            end = DataTimeUtil.toDataTime(end);
        }
        return new ProjectSettings(start, end, interval, entries);
    }

    /** The entries of the control's block as read. */
    public List<PropertyEntry> getEntries() {
        return entries;
    }

    /** Lets go of the entries read from the file. */
    public void releaseReferences() {
        entries = List.of();
    }
}
