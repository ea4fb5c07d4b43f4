package hms.model.met.storm;

import hms.ParamRange;

import java.util.Objects;

/**
 * One row of an area-dependent storm pattern as the editor holds it: a storm area and the name of
 * the percentage table that gives the storm's time pattern at that area. Two entries are equal
 * when their areas have the same value and their names are the same.
 */
public class AreaEntry {
    private final ParamRange area;
    private final String patternName;

    public AreaEntry(ParamRange area, String patternName) {
        this.area = area;
        this.patternName = patternName;
    }

    public ParamRange getArea() {
        return area;
    }

    public String getPatternName() {
        return patternName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AreaEntry e
                && Objects.equals(area.getValue(), e.area.getValue())
                && Objects.equals(patternName, e.patternName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(patternName);
    }
}
