package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.element.ElementType;

import java.util.List;

/**
 * A sink element: the outlet of a network, with no element downstream; its outflow is the sum of
 * its inflows. Its block of the basin file holds only what every element has.
 */
public class Sink extends ComputeElement {

    public Sink(String name, int index, int type, Basin network, double x, double y, double width, double height) {
        super(name, index, type, network, x, y, width, height);
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SINK;
    }

    @Override
    public int readRecords(List records) {
        readCommonProperties(records);
        return 0;
    }

    @Override
    public void computeTimeSeries() {
    }

    /** The sink adds nothing of its own to the basin report. */
    @Override
    public int writeReport(java.io.PrintWriter writer) {
        return 0;
    }

    /** The sink has no parameters to check. */
    @Override
    public int countIssues(List issues) {
        return 0;
    }

    @Override
    public int applyParameter(NumericMethodParameter parameter, HecDouble value) {
        return 0;
    }

    @Override
    public ParamRange createParameterValue(NumericMethodParameter parameter) {
        return new ParamRange();
    }

    @Override
    public ParamRange getParameterInfo(NumericMethodParameter parameter) {
        return new ParamRange();
    }

    @Override
    public int fillParameter(NumericMethodParameter parameter, HecDouble value) {
        return 0;
    }

    @Override
    public void setParameter(NumericMethodParameter parameter, boolean locked) {
    }
}
