package hms.model.basin.sediment2;

import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.GrainType;

/**
 * One grain class of the basin's grading as it moves with a reach's water: the class (its grain
 * type and diameter range, mm) and the flow rate carrying it in the step being computed.
 */
public class SedimentFlow {

    private final ProjectTemperatureMethod.Grade grade;
    private double flowRate;

    public SedimentFlow(ProjectTemperatureMethod.Grade grade) {
        this.grade = grade;
    }

    public void setFlowRate(double flowRate) {
        this.flowRate = flowRate;
    }

    public double getFlowRate() {
        return flowRate;
    }

    public GrainType getFlowType() {
        return grade.getFlowType();
    }

    /**
     * The diameter (mm) that the percent of the class is finer than, the sizes spread evenly over
     * the logarithm of the class's range: the lower limit at 0, the upper at 100.
     */
    public double getDiameter(double percent) {
        double lower = grade.getLowerDiameter();
        double upper = grade.getUpperDiameter();
        return lower * Math.pow(upper / lower, percent / 100.0);
    }

    /** The class as a grade of the reach sediment model. */
    public ChildElement getGrade() {
        return new ChildElement(grade.getName(), grade.getFlowType(), grade.getLowerDiameter(), grade.getUpperDiameter());
    }
}
