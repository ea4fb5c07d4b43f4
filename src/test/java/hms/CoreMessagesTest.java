package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import hms.io.ControlDurations;

class CoreMessagesTest {

    @Test
    void controlLabelsRoundTripThroughTheBundle() {
        // The control interval labels are bundle texts (the key itself while the bundle has
        // none); each interval maps to its label and back.
        assertEquals(Messages.getString("Control_1hr"), ControlDurations.toLabel(60));
        assertEquals(60, ControlDurations.fromLabel(ControlDurations.toLabel(60)));
        assertEquals(15, ControlDurations.fromLabel(ControlDurations.toLabel(15)));
    }
}
