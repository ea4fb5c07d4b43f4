/*
 * Reads a hand-written basin file and checks element creation, downstream links, zone blocks and
 * the modified flag; a second test shows a file whose first block is not Basin being refused.
 */
package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Zone;
import hms.model.basin.ZoneConfiguration;
import hms.model.element.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening a basin file builds its elements, links them downstream and reads its zone blocks. */
class ReaderBasinFileTest {

    @Test
    void opensElementsLinksAndZones(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("upper.basin");
        // The file repeats a J-1 block and ends with a zone configuration.
        Files.writeString(file, String.join("\n",
                "Basin: Upper",
                "     Description: two junctions",
                "End:",
                "",
                "Junction: J-1",
                "     Downstream: J-2",
                "End:",
                "",
                "Junction: J-2",
                "End:",
                "",
                "Junction: J-1",
                "End:",
                "",
                "Zone Configuration: Areas",
                "     Zone: North",
                "     Zone Description: upper part",
                "     Element Name: J-1",
                "     End Zone:",
                "End Zone Configuration:",
                "End:",
                ""));

        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);

        // The second block named J-1 makes no element: names stay unique, in file order.
        assertEquals(List.of("J-1", "J-2"), basin.getElementNames());
        assertEquals("two junctions", basin.description());
        BasinElement4 upper = basin.getElement("J-1");
        BasinElement4 lower = basin.getElement("J-2");
        // J-1 names J-2 as downstream although J-2 appears later in the file, so links are
        // resolved against all the elements read.
        assertSame(lower, upper.getDownstreamBasinElement());
        assertNull(lower.getDownstreamElement());
        // Linking also fills the downstream element's input list: J-2 has the single input J-1.
        assertEquals(1, lower.getInputs().size());

        ZoneConfiguration areas = basin.getZoneConfiguration("Areas");
        assertNotNull(areas);
        Zone north = areas.getZone("North");
        assertEquals("upper part", north.getDescription());
        // The element names listed inside the zone block become the zone's elements.
        assertEquals(List.of("J-1"), north.getElements());
        // an edit of the zone keeps it in its configuration and marks the basin changed
        north.addElement("J-2");
        assertSame(north, areas.getZone("North"));
        assertTrue(basin.isModified());
    }

    @Test
    void refusesFileNotStartingWithBasinBlock(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("odd.basin");
        Files.writeString(file, String.join("\n",
                "Junction: J-1",
                "End:",
                ""));

        Basin basin = new Basin("odd", "", "odd.basin");
        // A result of -1 means the file was refused, and no element is added to the basin.
        assertEquals(-1, new BasinFileReader().readFile(file.toString(), basin, dir.toString(), false));
        assertEquals(List.of(), basin.getElementNames());
        // the refused basin still takes note of a change, so that the change is saved
        basin.createElement("J-2", ElementType.JUNCTION);
        assertTrue(basin.isModified());
    }
}
