package hms.model.met.storm;

import hms.ParamRange;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

/**
 * One storm area of an area-dependent storm pattern with its time pattern: the percentage table
 * (cumulative percent of the depth against percent of the duration) used for storms of that
 * area. The table is looked up by name when first needed.
 */
public class AreaPattern {
    private final ParamRange area;
    private final String patternName;
    private TableData table;

    public AreaPattern(ParamRange area, String patternName) {
        this.area = area;
        this.patternName = patternName;
    }

    public AreaPattern(AreaPattern source) {
        this(new ParamRange(source.area), source.patternName);
    }

    public ParamRange getArea() {
        return area;
    }

    public String getPatternName() {
        return patternName;
    }

    /** The percentage table, or null when no table has the name. */
    public TableData getTable() {
        if (table == null) {
            table = ModelRegistry.findPointAlt(patternName, PairedDataType.PERCENT_TABLE);
        }
        return table;
    }

    /** The cumulative percent of the depth at a percent of the duration (table in SI column). */
    public double cumulativePercent(double timePercent) {
        TableData t = getTable();
        return t == null ? 0.0 : t.interpolate(timePercent, 2);
    }
}
