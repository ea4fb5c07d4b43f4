/*
 * One named result value for a target and parameter, with units, as read by EventResultsStore; the
 * fields start empty rather than null.
 */
package hms.data;

import hec.heclib.util.HecDouble;

public class ParameterVariable {

    private String targetName;
    private String parameterName;
    private HecDouble value;
    private String units;

    public ParameterVariable() {
        targetName = "";
        parameterName = "";
        value = new HecDouble();
        units = "";
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String s) {
        targetName = s;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String s) {
        parameterName = s;
    }

    public HecDouble getValue() {
        return value;
    }

    public void setValue(String s) {
        // The text is parsed into the existing HecDouble, so a reference already obtained from
        // getValue sees the new value.
        value.set(s);
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String s) {
        units = s;
    }
}
