package hms.model.basin.sediment;

import hms.model.basin.sediment2.ProjectTemperatureMethod;
import java.io.PrintWriter;

/**
 * A standard grade scale: none (the default, with no grades), the four simple grades or the
 * twenty AGU grades.
 */
public class DefaultBasinElement extends GradeScaleBase {

    private final ModelVersion version;

    public DefaultBasinElement() {
        this.version = ModelVersion.NONE;
    }

    DefaultBasinElement(ModelVersion version, ProjectTemperatureMethod grading) {
        this.version = version;
        setGrades(BasinElement.standardGrades(grading));
    }

    @Override
    public ModelVersion getMethod() {
        return version;
    }

    /** The standard scales end their block with the scale's end line. */
    @Override
    public void writeSummary(PrintWriter summary) {
        super.writeSummary(summary);
        summary.println("     End Sediment Grade Scale:");
        summary.println();
    }
}
