/*
 * One test builds each snowmelt combo box, pins its item count, and passes every item's text to
 * the matching method's fromDisplayString, requiring a defined method back. It ends by showing
 * that unknown text gives UNDEFINED, the value the loops rule out. A choice whose text the method
 * cannot parse would fail here.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import hms.gui.combo.DryMeltRateMethodCombo;
import hms.gui.combo.GroundMeltMethodCombo;
import hms.model.met.snow.DryMeltRateMethod;
import hms.model.met.snow.GroundMeltMethod;

import org.junit.jupiter.api.Test;

class MetMeltChoicesTest {

    @Test
    void everyMeltChoiceReadsBackAsItsMethod() {
        // The snow tables store the text chosen in these combos and parse it back with
        // fromDisplayString; no offered choice may come back UNDEFINED.
        DryMeltRateMethodCombo dry = new DryMeltRateMethodCombo();
        // The counts are fixed, so adding or removing a choice also means changing this test.
        assertEquals(3, dry.getItemCount());
        for (int i = 0; i < dry.getItemCount(); i++) {
            assertNotEquals(DryMeltRateMethod.UNDEFINED,
                    DryMeltRateMethod.fromDisplayString((String) dry.getItemAt(i)));
        }
        GroundMeltMethodCombo ground = new GroundMeltMethodCombo();
        assertEquals(2, ground.getItemCount());
        for (int i = 0; i < ground.getItemCount(); i++) {
            assertNotEquals(GroundMeltMethod.UNDEFINED,
                    GroundMeltMethod.fromDisplayString((String) ground.getItemAt(i)));
        }
        assertEquals(DryMeltRateMethod.UNDEFINED, DryMeltRateMethod.fromDisplayString("no such method"));
    }
}
