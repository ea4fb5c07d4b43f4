/*
 * Writes a basin with one element of each of five kinds at distinct map positions, plus an
 * upstream point on the reach, then reopens the file and checks that each element's kind and
 * coordinates survived the write.
 */
package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.element.ElementType;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin written and opened again keeps each element at its place on the map, and a reach its
 * upstream end.
 */
class BasinFileLocationTest {

    @Test
    void reopenedElementsKeepTheirPlaces(@TempDir Path dir) throws Exception {
        Basin basin = new Basin("Upper", "", "Upper.basin");
        ElementType[] kinds = { ElementType.SUBBASIN, ElementType.REACH, ElementType.JUNCTION,
                ElementType.RESERVOIR, ElementType.DIVERSION };
        for (int i = 0; i < kinds.length; i++) {
            // Positions grow with i and use negative, fractional values, so sign and decimals are
            // both tested: i = 0 gives (100.5, -50.25) and i = 4 gives (502.5, -251.25).
            basin.createElement("E-" + i, kinds[i]).getModel().setPosition(100.5 * (i + 1), -50.25 * (i + 1));
        }
        // E-1 is the reach, since the REACH kind sits at index 1.
        basin.getElement("E-1").getModel().setUpstreamPoint(7.5, 8.25);
        Path file = dir.resolve("Upper.basin");
        // A result of 0 from write means the write succeeded.
        assertEquals(0, basin.write(file.toString()));

        Basin reopened = Basin.open(file.toString(), dir.toString(), null, false, false);
        for (int i = 0; i < kinds.length; i++) {
            BasinElement4 element = reopened.getElement("E-" + i);
            assertEquals(kinds[i], element.getElementType());
            // The kind is passed as the message, so a failure names the element type whose place
            // was lost.
            assertEquals(100.5 * (i + 1), element.getModel().getX(), 1e-9, kinds[i].toString());
            assertEquals(-50.25 * (i + 1), element.getModel().getY(), 1e-9, kinds[i].toString());
        }
        assertEquals(7.5, reopened.getElement("E-1").getModel().getUpstreamX(), 1e-9);
        assertEquals(8.25, reopened.getElement("E-1").getModel().getUpstreamY(), 1e-9);
    }
}
