package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * One grade of a sediment grade scale: a name, its grain type and the diameter range (mm) it
 * covers. In a custom scale the grades are sorted by diameter and each starts where the one
 * before it ends. Written as a "Sediment Grade:" block closed by "End Sediment Grade:".
 */
public class ChildElement {

    /** The diameter range of a grade, in millimetres. */
    public static class Range {
        private double start;
        private double end;

        Range(double start, double end) {
            this.start = start;
            this.end = end;
        }

        public double getStart() {
            return start;
        }

        public double getEnd() {
            return end;
        }

        /** Representative diameter: the geometric mean of the limits, or the end when no start. */
        public double getDiameter() {
            return start > 0.0 ? Math.sqrt(start * end) : end;
        }
    }

    private final String name;
    private GrainType grainType = GrainType.UNSPECIFIED;
    private final Range range;

    public ChildElement(String name) {
        this.name = name;
        this.range = new Range(0.0, 0.0);
    }

    public ChildElement(String name, GrainType grainType, double start, double end) {
        this.name = name;
        this.grainType = grainType;
        this.range = new Range(start, end);
    }

    public ChildElement(ChildElement other) {
        this(other.name, other.grainType, other.range.start, other.range.end);
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public GrainType getGrainType() {
        return grainType;
    }

    public Range getElement() {
        return range;
    }

    public double getDiameter() {
        return range.getDiameter();
    }

    public void setStart(double start) {
        range.start = start;
    }

    /** One error when the end diameter is not above the start. */
    public int validate(MessageLog messages) {
        return range.end > range.start ? 0 : 1;
    }

    /** Reads this grade's values up to its end line. */
    public void applyRecords(List<PropertyEntry> records) {
        for (PropertyEntry rec : records) {
            if (rec.used) {
                continue;
            }
            if (rec.name.equalsIgnoreCase("GrainType")) {
                grainType = GrainType.fromName(rec.value);
            } else if (rec.name.equalsIgnoreCase("StartDiameter")) {
                range.start = Double.parseDouble(rec.value);
            } else if (rec.name.equalsIgnoreCase("EndDiameter")) {
                range.end = Double.parseDouble(rec.value);
            } else if (rec.name.equalsIgnoreCase("EndSedimentGrade")) {
                rec.used = true;
                break;
            } else {
                continue;
            }
            rec.used = true;
        }
    }

    public void writeSummary(PrintWriter summary) {
        summary.println("     Sediment Grade: " + name);
        summary.println("     Grain Type: " + grainType);
        summary.println("     Start Diameter: " + range.start);
        summary.println("     End Diameter: " + range.end);
        summary.println("     End Sediment Grade:");
    }
}
