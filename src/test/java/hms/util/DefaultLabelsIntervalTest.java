package hms.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import hms.io.ControlDurations;

import org.junit.jupiter.api.Test;

class DefaultLabelsIntervalTest {

    /** Only whole multiples of the time step are offered, the step itself first. */
    @Test
    void labelsAreStepAndItsMultiples() {
        assertEquals(ControlDurations.toLabel(15), DefaultLabels.label(15));
        assertEquals(List.of(ControlDurations.toLabel(360), ControlDurations.toLabel(720),
                ControlDurations.toLabel(1440)), DefaultLabels.labels(360));
        List<String> labels = DefaultLabels.labels(15);
        assertEquals(10, labels.size());
        assertEquals(ControlDurations.toLabel(15), labels.get(0));
        assertEquals(false, labels.contains(ControlDurations.toLabel(20)));
    }

    /** A text that is not an interval label (a run's name) stands for no interval. */
    @Test
    void unknownTextGivesUnknownLabel() {
        assertEquals("Unknown", DefaultLabels.getLabel("Run 1"));
        assertEquals(ControlDurations.toLabel(60), DefaultLabels.getLabel(ControlDurations.toLabel(60)));
    }
}
