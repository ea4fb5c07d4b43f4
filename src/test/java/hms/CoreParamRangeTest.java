package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class CoreParamRangeTest {

    @Test
    void englishValueIsCheckedAgainstMetricLimits() {
        ParamRange depth = new ParamRange(0.0, 10000.0, 2, Dimension2.LENGTH_MEDIUM, "M", "FT");
        depth.setUnitSystem(1);
        assertEquals("FT", depth.getUnits());
        assertEquals(0, depth.parse("32000"));   // 9753.6 m
        assertEquals(2, depth.parse("33000"));   // 10058.4 m, above the maximum
        assertEquals(1, depth.parse("-1"));
        assertEquals(-1, depth.parse("abc"));
        assertEquals("-1", depth.toString());    // a text that is not a number leaves the value
        assertEquals(0, depth.parse(" "));
        assertFalse(depth.isDefined());
    }

    @Test
    void unitChangeConvertsWithOffset() {
        ParamRange temperature = new ParamRange(-31.6667, 10.0, 1, Dimension2.TEMPERATURE, "C", "F");
        temperature.setValue(-10.0, 1);
        temperature.setUnitSystem(1);
        assertEquals(14.0, temperature.doubleValue(), 1e-9);
        assertEquals(-10.0, temperature.getComputeValue().value(), 1e-9);
        temperature.setUnitSystem(2);
        assertEquals(-10.0, temperature.doubleValue(), 1e-9);
    }
}
