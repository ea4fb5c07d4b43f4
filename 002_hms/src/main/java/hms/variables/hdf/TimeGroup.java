/*
 * Describes one time axis shared by all results datasets with the same write interval, stored as
 * an int dataset /time_group/time<minutes> of minute offsets with a "minutes since <start>" units
 * attribute. The writer sets start and end and calls save. A reader builds it from an id, and the
 * first getStartTime or getEndTime loads start, end and interval from the file. The static
 * countSteps is the row arithmetic used for every dataset.
 */
package hms.variables.hdf;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.NavigableSet;
import java.util.TreeSet;

import hms.hdf.HdfDatasetAccess;
import hms.hdf.HdfException;
import hms.hdf.HdfFile;
import hms.hdf.HdfGroup;

public class TimeGroup {

    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private int intervalMinutes;
    private HdfFile hdfFile;
    private NavigableSet times = null;

    public TimeGroup(HdfFile hdfFile, int intervalMinutes) {
        this.hdfFile = hdfFile;
        this.intervalMinutes = intervalMinutes;
    }

    public TimeGroup(HdfFile hdfFile, String groupId) {
        this.hdfFile = hdfFile;
        parseId(groupId);
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }

    public String getId() {
        return idFor(intervalMinutes);
    }

    /**
     * idFor(60) gives "time60"; parseId strips "time" to get 60 back, and throws
     * NumberFormatException when the rest is not an integer.
     */
    public static String idFor(int intervalMinutes) {
        return "time" + intervalMinutes;
    }

    private void parseId(String groupId) {
        this.intervalMinutes = Integer.parseInt(groupId.replace("time", ""));
    }

    /**
     * Loads only while the field is null; loading also sets endTime and replaces intervalMinutes
     * with the stored spacing.
     */
    public ZonedDateTime getStartTime() {
        if (startTime == null) {
            ensureLoaded();
        }
        return startTime;
    }

    public void setStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
    }

    public ZonedDateTime getEndTime() {
        if (endTime == null) {
            ensureLoaded();
        }
        return endTime;
    }

    public void setEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
    }

    public boolean save() {
        Boolean good = (Boolean) hdfFile.perform(this::writeTimeVariable);
        return good != null && good;
    }

    public long getStepCount() {
        return countSteps(getStartTime(), getEndTime(), intervalMinutes);
    }

    /**
     * Both ends count and partial intervals are dropped: 00:00 to 06:00 at 60 minutes gives
     * 360/60+1 = 7, and 00:00 to 06:30 also gives 7; a zero interval throws ArithmeticException.
     */
    public static long countSteps(ZonedDateTime start, ZonedDateTime end, long intervalMinutes) {
        return Duration.between(start, end).toMinutes() / intervalMinutes + 1;
    }

    /**
     * Reads the fields directly, so start and end must already be set or loaded; built once and
     * kept. Steps run until reaching or passing the end: 00:00 to 01:30 at 60 minutes gives 00:00,
     * 01:00 and 02:00.
     */
    public NavigableSet getTimes() {
        if (times == null) {
            times = new TreeSet(); //needs to be sortable so we keep the times in order
            ZonedDateTime time = startTime;
            times.add(time);
            while (time.isBefore(endTime)) {
                time = time.plusMinutes(intervalMinutes);
                times.add(time);
            }
        }
        return times;
    }

    /**
     * Offsets and attributes are written only when the dataset has no attribute yet, so an
     * existing axis is kept; failures surface as HdfException with the group id.
     */
    private Boolean writeTimeVariable() throws HdfException {
        Boolean retVal = false;

        HdfGroup timeGroup = hdfFile.getOrCreateGroup("time_group", null);

        try {
            HdfDatasetAccess timeVar = hdfFile.createIntDataset(getId(), getStepCount(), 1, timeGroup);
            timeVar.perform(() -> {

                if (!timeVar.hasAttribute()) {
                    // ZonedDateTime.toString output, which readTimeAttributes parses back with
                    // ZonedDateTime.parse.
                    timeVar.setAttribute("units", "minutes since " + startTime.toString());
                    timeVar.setAttribute("calendar", "Standard");
                    timeVar.writeInts(buildTimeValues());
                }
                return true;
            });
            retVal = true;
        } catch (Exception ex) {
            throw new HdfException("Unable to write variable: " + getId(), ex);
        }
        return retVal;
    }

    /**
     * Offsets 0, interval, 2 times interval and so on: 4 steps at 15 minutes give 0, 15, 30, 45.
     */
    private int[] buildTimeValues() {
        int[] values = new int[(int) getStepCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i * intervalMinutes;
        }
        return values;
    }

    private boolean ensureLoaded() {
        return (boolean) hdfFile.perform(() -> {
            loadTimeVariable();
            return true;
        });
    }

    /**
     * Start and end are the base time plus the first and last offsets, and the interval is the gap
     * between the first two, or 0 for a single value. Without a "minutes since" units attribute
     * the fields are left unchanged and false is returned.
     */
    private boolean readTimeAttributes(HdfDatasetAccess timeVar) throws HdfException {
        boolean result = false;
        if (timeVar != null) {
            Object uStr = timeVar.getAttribute("units");
            if (uStr != null && uStr instanceof String && ((String) uStr).startsWith("minutes since ")) {
                String units = (String) uStr;
                int[] timeValues = timeVar.readInts();
                if (timeValues == null) {
                    throw new HdfException("Unable to read time array for " + timeVar.getName());
                }
                startTime = ZonedDateTime.parse(units.replace("minutes since ", ""));
                endTime = ZonedDateTime.parse(units.replace("minutes since ", ""));
                startTime = startTime.plusMinutes(timeValues[0]);
                endTime = ZonedDateTime.parse(units.replace("minutes since ", ""));
                endTime = endTime.plusMinutes(timeValues[timeValues.length - 1]);
                if (timeValues.length > 1) {
                    intervalMinutes = timeValues[1] - timeValues[0];
                } else {
                    intervalMinutes = 0;
                }
                result = true;
            }
        }
        return result;
    }

    private void loadTimeVariable() throws HdfException {
        HdfDatasetAccess timeVar = null;
        try {
            timeVar = hdfFile.openDataset(getGroupPath());
            if (timeVar != null) {
                readTimeAttributes(timeVar);
            }
        } catch (Exception ex) {
            throw new HdfException("Unable to get time variable: " + getId(), ex);
        }
    }

    private String getGroupPath() {
        return "/time_group/" + getId();
    }
}
