package hms.model.basin.sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SedimentGradeScaleTest {

    private static List<PropertyEntry> records(String text) {
        List<PropertyEntry> list = new ArrayList<>();
        for (String line : text.split("\\R")) {
            int colon = line.indexOf(':');
            list.add(new PropertyEntry(line.substring(0, colon).replace(" ", "").trim(), line.substring(colon + 1).trim()));
        }
        return list;
    }

    /** A custom scale read from its block is sorted by diameter, each grade starting at the one before. */
    @Test
    void customGradesAreSortedAndChained() {
        SedimentGradeScale scale = (SedimentGradeScale) BasinElement.create(ModelVersion.CUSTOM);
        scale.applyRecords(records("""
                Sediment Grade: coarse
                Grain Type: Sand
                Start Diameter: 0.9
                End Diameter: 2.0
                End Sediment Grade:
                Sediment Grade: fine
                Grain Type: silt
                Start Diameter: 0.01
                End Diameter: 0.5
                End Sediment Grade:
                End Sediment Grade Scale:"""));
        assertEquals(2, scale.getCount());
        assertEquals("fine", scale.getGrade(0).getName());
        assertEquals(GrainType.SILT, scale.getGrade(0).getGrainType());
        // the coarse grade now starts where the fine one ends: sqrt(0.5 * 2.0) = 1.0
        assertEquals(0.5, scale.getGrade(1).getElement().getStart(), 1e-12);
        assertEquals(1.0, scale.getGrade(1).getDiameter(), 1e-12);
        assertEquals(0, scale.validate(null));

        StringWriter out = new StringWriter();
        BasinElement.copy(scale).writeSummary(new PrintWriter(out, true));
        SedimentGradeScale reread = new SedimentGradeScale();
        List<PropertyEntry> written = records(out.toString().trim());
        written.remove(0); // the "Sediment Grade Scale: CUSTOM" line is read by the settings
        reread.applyRecords(written);
        assertEquals(2, reread.getCount());
        assertEquals(2.0, reread.getGrade(1).getElement().getEnd(), 1e-12);
    }

    /** The AGU scale has twenty grades from clay to boulders, each twice the size of the one before. */
    @Test
    void aguScaleDoublesFromClayToBoulder() {
        BasinElement agu = BasinElement.create(ModelVersion.AGU_20);
        assertEquals(20, agu.getCount());
        assertEquals(GrainType.CLAY, agu.getGrade(0).getGrainType());
        assertEquals(GrainType.BOULDER, agu.getGrade(19).getGrainType());
        assertEquals(2.0 * agu.getGrade(12).getDiameter(), agu.getGrade(13).getDiameter(), 1e-9);
        assertEquals(ModelVersion.NONE, BasinElement.create(ModelVersion.NONE).getVersion());
    }
}
