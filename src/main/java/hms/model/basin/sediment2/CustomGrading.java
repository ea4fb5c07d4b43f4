/*
 * Holds a user-defined grade scale that starts empty and is filled through addGrade or by read,
 * which parses the project file's entries. write emits the same block back, and validate counts an
 * empty scale as one error.
 */
package hms.model.basin.sediment2;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The user's own grades. Each is written as a "Grade:" line with its grain type and diameter
 * limits (mm), closed by "End Grade:"; the scale ends with "End Sediment Grade Scale:".
 */
public class CustomGrading extends ProjectTemperatureMethod {

    public CustomGrading() {
    }

    public CustomGrading(CustomGrading other) {
        super(other);
    }

    @Override
    public ModelVersion getType() {
        return ModelVersion.CUSTOM;
    }

    public void addGrade(Grade grade) {
        grades.add(grade);
    }

    /** An empty scale is one error (43550). */
    @Override
    public int validate(MessageLog log) {
        if (grades.isEmpty()) {
            log.add(43550, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return 1;
        }
        return 0;
    }

    @Override
    public void read(List<PropertyEntry> entries) {
        // The pending grade's fields carry across entries until EndGrade. Each "Grade" entry
        // resets them, so a grade without a GrainType or diameter entry gets UNSPECIFIED or 0.0.
        String name = null;
        GrainType material = GrainType.UNSPECIFIED;
        double lower = 0.0;
        double upper = 0.0;
        for (PropertyEntry entry : entries) {
            // Entries another reader already consumed are skipped. Recognized keys are marked
            // processed below, while unknown keys continue unmarked for other readers.
            if (entry.processed) {
                continue;
            }
            String key = entry.name;
            if (key.equalsIgnoreCase("Grade")) {
                name = entry.value;
                material = GrainType.UNSPECIFIED;
                lower = 0.0;
                upper = 0.0;
            } else if (key.equalsIgnoreCase("GrainType")) {
                material = GrainType.fromName(entry.value);
            } else if (key.equalsIgnoreCase("LowerDiameter")) {
                // Double.parseDouble throws NumberFormatException on text that is not a number,
                // and read does not catch it.
                lower = Double.parseDouble(entry.value);
            } else if (key.equalsIgnoreCase("UpperDiameter")) {
                upper = Double.parseDouble(entry.value);
            } else if (key.equalsIgnoreCase("EndGrade")) {
                // The grade takes its name from the preceding Grade entry, not from this entry's
                // value.
                grades.add(new Grade(name, material, lower, upper));
            } else if (key.equalsIgnoreCase("EndSedimentGradeScale")) {
                // Marked and the loop stops, so entries after the scale's end stay for the caller.
                entry.processed = true;
                break;
            } else {
                continue;
            }
            entry.processed = true;
        }
    }

    @Override
    public void write(PrintWriter out) {
        // The inherited line opens the block with the CUSTOM constant that reading keys on.
        super.write(out);
        for (Grade grade : grades) {
            out.println("     Grade: " + grade.getName());
            out.println("     Grain Type: " + grade.getMaterial());
            out.println("     Lower Diameter: " + grade.getLowerDiameter());
            out.println("     Upper Diameter: " + grade.getUpperDiameter());
            out.println("     End Grade: " + grade.getName());
        }
        out.println("     End Sediment Grade Scale:");
    }
}
