package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The schematic writer reads the basin file's blocks and writes them next to it as XML. */
class RecordsSchematicXmlWriterTest {

    @Test
    void writesSchematicBesideTheGivenName(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("upper.basin");
        Files.writeString(source, String.join("\n",
                "Basin: Upper",
                "End:",
                "",
                "Reach: R-1",
                "     Route: Lag",
                "     Lag: 30",
                "End:",
                ""));

        // A name without the xml ending gets it in place of its own extension, in the same folder.
        assertEquals(0, SchematicXmlWriter.writeBasinXml(source.toString(), dir.resolve("schematic.txt").toString(), false));
        String xml = Files.readString(dir.resolve("schematic.xml"));
        assertTrue(xml.contains("<basin"), xml);
        assertTrue(xml.contains("name=\"Upper\""), xml);
        assertTrue(xml.contains("<Reach name=\"R-1\">"), xml);
        assertTrue(xml.contains("<Lag>30</Lag>"), xml);
    }
}
