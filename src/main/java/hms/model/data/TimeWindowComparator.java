package hms.model.data;

import java.util.Comparator;

/** Orders time windows by start time, then by end time. */
public class TimeWindowComparator implements Comparator<TimeWindow> {
    @Override
    public int compare(TimeWindow a, TimeWindow b) {
        int byStart = Long.compare(a.getStartTime().getMinutes(), b.getStartTime().getMinutes());
        if (byStart != 0) {
            return byStart;
        }
        return Long.compare(a.getEndTime().getMinutes(), b.getEndTime().getMinutes());
    }
}
