package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The unit-code factors the program takes from the store library: code 1xx is the SI unit and
 * 2xx the English one of the same quantity (100 m / 200 ft, 101 mm / 201 in, 103 km / 203 mi),
 * and a factor turns a value in the first code into the second.
 */
class DssUnitConversionsTest {

    @Test
    void codeFactorsConvertBetweenTheNamedUnits() {
        assertEquals(1 / 0.3048, UnitConversions.factorCode100To200, 1e-9);
        assertEquals(0.3048, UnitConversions.factorCode200To100, 1e-12);
        assertEquals(1 / 25.4, UnitConversions.factorCode101To201, 1e-12);
        assertEquals(25.4, UnitConversions.factorCode201To101, 1e-9);
        assertEquals(1 / 1.609344, UnitConversions.factorCode103To203, 1e-9);
        assertEquals(1000 / 0.3048, UnitConversions.factorCode103To200, 1e-6);
    }
}
