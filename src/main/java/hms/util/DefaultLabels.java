package hms.util;

import java.util.ArrayList;
import java.util.List;

import hms.io.ControlDurations;

/**
 * Interval labels of recorded results. A series is recorded at a time interval, named by the
 * control-interval label of its length in minutes (ControlDurations, "Unknown" for a length with no
 * label). The output controls offer the intervals a compute can record at: its own time step and
 * each longer labelled interval that is a whole multiple of it; a series with no label of its own
 * records at the compute's time step.
 */
public final class DefaultLabels {

    /** The interval lengths in minutes that have a label, shortest first. */
    private static final int[] DURATIONS = {1, 2, 3, 4, 5, 6, 10, 15, 20, 30,
            60, 120, 180, 240, 360, 480, 720, 1440};

    private DefaultLabels() {
    }

    /** The label of a time step in minutes, or "Unknown" when that length has no label. */
    public static String label(int interval) {
        return ControlDurations.toLabel(interval);
    }

    /**
     * The labels a series of a compute with the given time step in minutes can be recorded at: each
     * labelled interval that is the step or a whole multiple of it. A step of 15 minutes
     * gives the labels of 15 and 30 minutes, 1, 2, 3, 4, 6, 8, 12 and 24 hours (not 20 minutes). A
     * step that is not known (not positive, as -9999) gives every label.
     */
    public static List<String> labels(int interval) {
        List<String> labels = new ArrayList<>();
        for (int minutes : DURATIONS) {
            if (interval <= 0 || (minutes >= interval && minutes % interval == 0)) {
                labels.add(label(minutes));
            }
        }
        return labels;
    }

    /**
     * The label a stored text stands for: the same label when the text is one, else "Unknown" (a
     * selection made without an interval, like an analysis point's).
     */
    public static String getLabel(String text) {
        return label(ControlDurations.fromLabel(text));
    }
}
