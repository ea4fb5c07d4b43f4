/*
 * Opens the same one-subbasin basin text under two unit-system codes and compares the areas: the
 * stored value stays as written, while the metric value converts only under the English code.
 */
package hms.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The elements of a basin file take the basin's unit system, so their values are read in it. */
class BasinFileUnitSystemTest {

    /**
     * The unit system is part of the file name, so two calls in one folder write separate files.
     */
    private static BasinElement4 readSubbasin(Path dir, String unitSystem) throws Exception {
        Path file = dir.resolve("Units" + unitSystem + ".basin");
        Files.writeString(file, String.join("\n",
                "Basin: Units",
                "     Unit System: " + unitSystem,
                "End:",
                "",
                "Subbasin: S-1",
                "     Area: 10",
                "End:",
                ""));
        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
        return basin.getElement("S-1");
    }

    @Test
    void englishAreaIsReadInSquareMiles(@TempDir Path dir) throws Exception {
        BasinElement4 english = readSubbasin(dir, "1");
        BasinElement4 metric = readSubbasin(dir, "2");

        // Code "1" is read as unit system 1, the English system.
        assertEquals(1, english.getUnitSystem());
        assertEquals(10.0, english.getArea().value(), 1e-9);
        // 10 square miles are 25.9 square kilometres; the metric file's 10 stay 10.
        assertEquals(25.8999, english.getArea().getMetricValue().value(), 1e-3);
        // Under code "2" the metric value equals the written 10.
        assertEquals(10.0, metric.getArea().getMetricValue().value(), 1e-9);
    }
}
