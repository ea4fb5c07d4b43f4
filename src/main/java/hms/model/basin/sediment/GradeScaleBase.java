package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Holds the grades of a grade scale in order. The scale block opens with
 * "Sediment Grade Scale: " and the version's constant name.
 */
public abstract class GradeScaleBase implements BasinElement {

    private ChildElement[] grades = new ChildElement[0];

    protected void setGrades(ChildElement[] grades) {
        this.grades = grades;
    }

    @Override
    public ChildElement[] toArray() {
        return grades.clone();
    }

    @Override
    public ChildElement getGrade(int index) {
        return grades[index];
    }

    @Override
    public int getCount() {
        return grades.length;
    }

    @Override
    public int validate(MessageLog messages) {
        return 0;
    }

    /** A standard scale has no values of its own: takes its end line only. */
    @Override
    public void applyRecords(List<PropertyEntry> records) {
        for (PropertyEntry rec : records) {
            if (!rec.used && rec.name.equalsIgnoreCase("EndSedimentGradeScale")) {
                rec.used = true;
                break;
            }
        }
    }

    @Override
    public void writeSummary(PrintWriter summary) {
        summary.println("     Sediment Grade Scale: " + getMethod().name());
    }
}
