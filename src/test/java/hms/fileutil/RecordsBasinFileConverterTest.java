/*
 * Writes a small basin file in the block format, converts it with BasinFileConverter, and parses
 * the resulting XML to check element names, name and method attributes, and values. Return codes
 * are checked too: the test expects 0 for a fresh conversion, -3 when the output exists and
 * overwriting is off, and -6 when the destination refuses writes.
 */
package hms.fileutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The legacy basin file converter reads the project-file blocks and writes them as XML. */
class RecordsBasinFileConverterTest {

    /**
     * There are three blocks, each opened by a keyword and a name and closed by End:. The Subbasin
     * block holds a LossRate and a Transform method separated by blank lines, and the header time
     * carries colons inside its value.
     */
    private static final String BASIN = String.join("\n",
            "Basin: Test Basin",
            "     Description: made for the test",
            "     Last Modified Time: 10:30:00",
            "End:",
            "",
            "Subbasin: Sub-1",
            "     Area: 12.5",
            "     Downstream: Outlet",
            "",
            "     LossRate: Deficit Constant",
            "     Percent Impervious Area: 0.0",
            "",
            "     Transform: Clark",
            "     Time of Concentration: 2",
            "End:",
            "",
            "Junction: Outlet",
            "End:",
            "");

    @Test
    void convertsBlocksToElements(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("test.basin");
        Files.writeString(source, BASIN);
        String destination = dir.resolve("converted.basin").toString();

        assertEquals(0, BasinFileConverter.convertBasinFile(source.toString(), destination, false));

        // The xml extension is added to the name in the same directory.
        File written = dir.resolve("converted.basin.xml").toFile();
        assertTrue(written.isFile());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(written);
        Element root = doc.getDocumentElement();
        // The document is parsed namespace-aware, so getLocalName gives the bare element name. The
        // child helper matches any namespace for the same reason.
        assertEquals("basin", root.getLocalName());
        assertEquals("Test Basin", root.getAttribute("name"));

        Element header = child(root, "header");
        assertEquals("made for the test", child(header, "Description").getTextContent());
        // Blanks leave the keyword; the value keeps its own colons.
        assertEquals("10:30:00", child(header, "LastModifiedTime").getTextContent());

        Element sub = child(root, "Subbasin");
        assertEquals("Sub-1", sub.getAttribute("name"));
        assertEquals("12.5", child(sub, "Area").getTextContent());
        Element loss = child(sub, "LossRate");
        assertEquals("Deficit Constant", loss.getAttribute("method"));
        assertEquals("0.0", child(loss, "PercentImperviousArea").getTextContent());
        // A method command met inside another method becomes its sibling.
        Element transform = child(sub, "Transform");
        assertEquals("Clark", transform.getAttribute("method"));
        // Spaces are dropped from keywords without changing case, so Time of Concentration becomes
        // TimeofConcentration and Percent Impervious Area becomes PercentImperviousArea.
        assertEquals("2", child(transform, "TimeofConcentration").getTextContent());

        assertEquals("Outlet", child(root, "Junction").getAttribute("name"));

        // An existing file is kept unless overwriting is asked for.
        assertEquals(-3, BasinFileConverter.convertBasinFile(source.toString(), destination, false));
    }

    @Test
    void writeFailureIsReported(@TempDir Path dir) throws Exception {
        Path source = dir.resolve("test.basin");
        Files.writeString(source, BASIN);
        // Every write to /dev/full fails as a full disk does.
        Path destination = Files.createSymbolicLink(dir.resolve("full.xml"), Path.of("/dev/full"));

        // With overwrite on, the existing symbolic link does not stop the conversion, so the run
        // goes on to writing, and the test expects -6 rather than -3.
        assertEquals(-6, BasinFileConverter.convertBasinFile(source.toString(), destination.toString(), true));
    }

    /**
     * Returns the first element with this name, in any namespace, whose parent is parent itself,
     * skipping deeper descendants of the same name. It fails the test when there is none.
     */
    private static Element child(Element parent, String name) {
        var list = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getParentNode() == parent) {
                return (Element) list.item(i);
            }
        }
        throw new AssertionError("no " + name + " under " + parent.getTagName());
    }
}
