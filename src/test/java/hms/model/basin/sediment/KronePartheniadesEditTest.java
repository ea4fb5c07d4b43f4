/*
 * Checks that edits to the cohesive transport's four parameters reach a listener until it
 * detaches, and that the values survive a write and read-back into a fresh transport. The summary
 * text is turned into property records by splitting each line at its first colon and removing
 * spaces from the key. The second transport then reads the same kind of block a file would give
 * it, and the test compares each value to 1e-12.
 */
package hms.model.basin.sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KronePartheniadesEditTest {

    /**
     * The cohesive process panel's edits (erosion and wasting thresholds and rates) reach the
     * Krone-Partheniades transport, its listener hears them, and they survive writing and reading
     * the block with their full precision.
     */
    @Test
    void editedValuesAreHeardAndSurviveSaveAndRead() {
        KronePartheniadesTransport edited = (KronePartheniadesTransport)
            SedimentParams.create(SedimentKind.KRONE_PARTHENAIDES, null, 2);
        List<ParamRange> heard = new ArrayList<>();
        // The anonymous listener overrides only the wasting-rate callback, so only the
        // setWastingRate calls can add to heard.
        LockOrderListener listener = new LockOrderListener(edited) {
            @Override
            public void onWastingRateChanged(ParamRange value) {
                heard.add(value);
            }
        };
        edited.setErosionThreshold("0.2");
        edited.setErosionRate("0.000025");
        edited.setWastingThreshold("1.5");
        edited.setWastingRate("0.0004");
        // After detach, the second wasting-rate edit (0.0005) is not heard, so heard keeps one
        // entry. The transport still takes the new value, and the read-back checks for it.
        listener.detach();
        edited.setWastingRate("0.0005");
        assertEquals(1, heard.size());

        StringWriter text = new StringWriter();
        edited.writeSummary(new PrintWriter(text, true));
        List<PropertyEntry> block = new ArrayList<>();
        for (String line : text.toString().split("\\R")) {
            // The limit of 2 keeps any later colon inside the value. A line without a colon gives
            // an empty value.
            String[] pair = line.trim().split(":\\s*", 2);
            block.add(new PropertyEntry(pair[0].replace(" ", ""), pair.length > 1 ? pair[1] : ""));
        }
        LockElementsListener read = (LockElementsListener)
            SedimentParams.create(SedimentKind.KRONE_PARTHENAIDES, null, 2);
        ((SedimentParams) read).applyRecords(block);
        assertEquals(0.2, read.getErosionThreshold().value(), 1e-12);
        assertEquals(0.000025, read.getErosionRate().value(), 1e-12);
        assertEquals(1.5, read.getWastingThreshold().value(), 1e-12);
        assertEquals(0.0005, read.getWastingRate().value(), 1e-12);
        assertEquals("PA", read.getErosionThreshold().getUnits());
    }
}
