package hms.model.basin.sediment2;

import hms.MessageLog;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The grade scale (grading) of a basin's sediment: the ordered grain size classes that every
 * per-grade amount ({@link SedimentAmount}) is indexed by. Subclasses give the classes of the
 * {@link ModelVersion}: none, four, the AGU twenty, or the user's own.
 * In the project file the block opens with "Sediment Grade Scale: " and the version's constant.
 */
public abstract class ProjectTemperatureMethod {

    /** One grain size class: a name, its grain type and the diameter range in millimetres. */
    public static class Grade {
        private final String name;
        private final GrainType material;
        private final double lower;
        private final double upper;

        public Grade(String name, GrainType material, double lower, double upper) {
            this.name = name;
            this.material = material;
            this.lower = lower;
            this.upper = upper;
        }

        public Grade(Grade other) {
            this(other.name, other.material, other.lower, other.upper);
        }

        public String getName() {
            return name;
        }

        public GrainType getMaterial() {
            return material;
        }

        public GrainType getFlowType() {
            return material;
        }

        public double getLowerDiameter() {
            return lower;
        }

        public double getUpperDiameter() {
            return upper;
        }

        /** Representative diameter (mm): the geometric mean of the class limits. */
        public double getDiameter() {
            return Math.sqrt(lower * upper);
        }
    }

    protected final List<Grade> grades = new ArrayList<>();

    protected ProjectTemperatureMethod() {
    }

    protected ProjectTemperatureMethod(ProjectTemperatureMethod other) {
        for (Grade grade : other.grades) {
            grades.add(new Grade(grade));
        }
    }

    public abstract ModelVersion getType();

    /** Number of grades. */
    public int getCount() {
        return grades.size();
    }

    public int getGradeCount() {
        return getCount();
    }

    public Grade getGrade(int index) {
        return grades.get(index);
    }

    public Grade getComponent(int index) {
        return getGrade(index);
    }

    /** The grade as a grain class moving with a reach's water. */
    public SedimentFlow getFlow(int index) {
        return new SedimentFlow(getGrade(index));
    }

    /** The grades as grain classes moving with a reach's water, in order. */
    public SedimentFlow[] getFlows() {
        SedimentFlow[] flows = new SedimentFlow[getCount()];
        for (int i = 0; i < flows.length; i++) {
            flows[i] = getFlow(i);
        }
        return flows;
    }

    /** Errors in the grades, reported to the log; none for the fixed scales. */
    public int validate(MessageLog log) {
        return 0;
    }

    /** Reads the values that follow the scale's opening line; the fixed scales have none. */
    public void read(List<PropertyEntry> entries) {
    }

    public void write(PrintWriter out) {
        out.println("     Sediment Grade Scale: " + getType().name());
    }

    public void dispose() {
        grades.clear();
    }
}
