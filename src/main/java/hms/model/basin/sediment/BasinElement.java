package hms.model.basin.sediment;

import hms.MessageLog;
import hms.model.basin.sediment2.Agu20Grading;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.Simple4Grading;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The sediment grade scale of a basin: its {@link ModelVersion} and its grades, finest first.
 * {@link #create} builds the scale of a version, {@link #copy} a copy of one.
 */
public interface BasinElement {

    ModelVersion getMethod();

    default ModelVersion getVersion() {
        return getMethod();
    }

    default ModelVersion getModelVersion() {
        return getMethod();
    }

    /** The name of the grade scale: its model version's. */
    default String getName() {
        return String.valueOf(getMethod());
    }

    ChildElement[] toArray();

    ChildElement getGrade(int index);

    int getCount();

    default ChildElement get(int index) {
        return getGrade(index);
    }

    default ChildElement getChild(int index) {
        return getGrade(index);
    }

    default ChildElement[] getChildren() {
        return toArray();
    }

    default int getChildCount() {
        return getCount();
    }

    default int getSize() {
        return getCount();
    }

    default int size() {
        return getCount();
    }

    int validate(MessageLog messages);

    void applyRecords(List<PropertyEntry> records);

    default void readProperties(List<PropertyEntry> records) {
        applyRecords(records);
    }

    void writeSummary(PrintWriter summary);

    default void writeReport(PrintWriter summary) {
        writeSummary(summary);
    }

    default void release() {
    }

    /** A new scale of the version; custom scales start empty. */
    static BasinElement create(ModelVersion version) {
        switch (version) {
            case SIMPLE_4:
                return new DefaultBasinElement(ModelVersion.SIMPLE_4, new Simple4Grading());
            case AGU_20:
                return new GradedSediment();
            case CUSTOM:
                return new SedimentGradeScale();
            case NONE:
            default:
                return new DefaultBasinElement();
        }
    }

    /** A copy of the scale with copies of its grades. */
    static BasinElement copy(BasinElement that) {
        if (that instanceof SedimentGradeScale custom) {
            return new SedimentGradeScale(custom);
        }
        return create(that.getMethod());
    }

    /** For the standard scales of {@link DefaultBasinElement}. */
    static ChildElement[] standardGrades(ProjectTemperatureMethod grading) {
        ChildElement[] grades = new ChildElement[grading.getCount()];
        for (int i = 0; i < grades.length; i++) {
            ProjectTemperatureMethod.Grade g = grading.getGrade(i);
            grades[i] = new ChildElement(g.getName(), g.getMaterial(), g.getLowerDiameter(), g.getUpperDiameter());
        }
        return grades;
    }
}
