package hms.model.met.frequency;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.Dimension2;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.model.met.storm.AreaEntry;
import hms.model.met.storm.AreaPattern;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The area-dependent storm pattern of a hypothetical storm: percentage time patterns given for
 * several storm areas. The storm's pattern is that of its area, interpolated linearly in area
 * between the two given areas around it (the smallest or largest one outside them), and spreads
 * the storm's depth, reduced for the area, over the storm duration in hours.
 */
public class AreaDependentPattern extends PrecipListener {

    /** The storm duration, in hours. */
    private ParamRange stormDuration = new ParamRange(1d, 300d, 1, Dimension2.NON_DIMENSIONAL, "HR", "HR");

    private final List<AreaPattern> patterns = new ArrayList<>();

    public AreaDependentPattern(HypotheticalStorm storm) {
        super(storm);
    }

    public AreaDependentPattern(AreaDependentPattern source, HypotheticalStorm storm) {
        super(source, storm);
        stormDuration = new ParamRange(source.stormDuration);
        for (AreaPattern p : source.patterns) {
            patterns.add(new AreaPattern(p));
        }
    }

    @Override
    public StormPatternType getMethodType() {
        return StormPatternType.AREA_DEPENDENT_PATTERN;
    }

    // ---- duration ----

    /** The storm duration in hours (a copy). */
    public ParamRange getStormDuration() {
        return new ParamRange(stormDuration);
    }

    /** Sets the storm duration, in hours, from text. */
    public void setDuration(String hours) {
        stormDuration.setValue(hours);
    }

    @Override
    protected int getDurationMinutes() {
        return stormDuration.getHours() * 60;
    }

    // ---- patterns ----

    /** The area patterns, by increasing area. */
    public List<AreaPattern> getAreaPatterns() {
        List<AreaPattern> list = new ArrayList<>(patterns);
        list.sort(Comparator.comparingDouble(p -> p.getArea().getDoubleValue()));
        return list;
    }

    /** The area patterns as the editor's rows. */
    public List<AreaEntry> getAreaEntries() {
        List<AreaEntry> list = new ArrayList<>();
        for (AreaPattern p : getAreaPatterns()) {
            list.add(new AreaEntry(p.getArea(), p.getPatternName()));
        }
        return list;
    }

    public AreaPattern toAreaPattern(AreaEntry entry) {
        return new AreaPattern(entry.getArea(), entry.getPatternName());
    }

    public void addAreaPattern(AreaPattern pattern) {
        patterns.add(pattern);
    }

    public void clearEntries() {
        patterns.clear();
    }

    /** The storm's area, or NaN when the storm has none set. */
    private double stormArea() {
        if (getStorm() == null) {
            return Double.NaN;
        }
        ParamRange area = getStorm().getAreaValue();
        return area.isSet() ? area.getDoubleValue() : Double.NaN;
    }

    /**
     * The cumulative percent of the depth at a percent of the duration for the storm area: the
     * patterns of the given areas just below and above it, weighted linearly by area.
     */
    double cumulativePercent(double timePercent, double area) {
        List<AreaPattern> sorted = getAreaPatterns();
        if (sorted.isEmpty()) {
            return 0.0;
        }
        AreaPattern lower = sorted.get(0);
        if (Double.isNaN(area) || area <= lower.getArea().getDoubleValue()) {
            return lower.cumulativePercent(timePercent);
        }
        for (AreaPattern upper : sorted) {
            double a2 = upper.getArea().getDoubleValue();
            if (area <= a2) {
                double a1 = lower.getArea().getDoubleValue();
                double p1 = lower.cumulativePercent(timePercent);
                if (a2 == a1) {
                    return p1;
                }
                double p2 = upper.cumulativePercent(timePercent);
                return p1 + (area - a1) / (a2 - a1) * (p2 - p1);
            }
            lower = upper;
        }
        return lower.cumulativePercent(timePercent);
    }

    /** A leading zero and the depth falling in each step of the storm duration. */
    @Override
    protected double[] computeHyetograph(int stepMinutes) {
        int totalDuration = getDurationMinutes();
        int stepCount = (totalDuration + stepMinutes - 1) / stepMinutes + 1;
        double[] result = new double[stepCount];
        double stormDepth = scaleDepth(getDepthParam().getHecValue().value());
        double area = stormArea();
        double prior = 0.0;
        for (int i = 1; i < stepCount; i++) {
            double cumulative = stormDepth * cumulativePercent(100.0 * Math.min(i * stepMinutes, totalDuration) / totalDuration, area) / 100.0;
            result[i] = cumulative - prior;
            prior = cumulative;
        }
        return result;
    }

    // ---- checks and data ----

    /** The duration must be set and in its limits, and every pattern table must exist. */
    @Override
    public int validate(MessageLog log) {
        int errors = super.validate(log);
        if (!stormDuration.isSet()) {
            log.addMessage(23600, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (stormDuration.getStatus() != 0) {
            log.addMessage(23601, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        if (patterns.isEmpty()) {
            log.addMessage(23602, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        for (AreaPattern p : patterns) {
            if (p.getTable() == null) {
                log.addMessage(23603, new Object[] {p.getPatternName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        return errors;
    }

    @Override
    public int onDataChanged(String oldName, String newName, PairedDataType type) {
        int counted = 0;
        if (type == PairedDataType.PERCENT_TABLE) {
            for (int i = 0; i < patterns.size(); i++) {
                AreaPattern p = patterns.get(i);
                if (DataComparators.getComparator().equals(oldName, p.getPatternName())) {
                    patterns.set(i, new AreaPattern(p.getArea(), newName));
                    counted++;
                }
            }
        }
        return counted;
    }

    @Override
    public void addDataDependencies(DataSet dataSet) {
        for (AreaPattern p : patterns) {
            if (p.getPatternName() != null && !p.getPatternName().isEmpty()) {
                dataSet.addReference(new DataReference(dataSet, p.getPatternName(), PairedDataType.PERCENT_TABLE));
            }
        }
    }

    // ---- met file ----

    @Override
    public void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        if (stormDuration.isSet()) {
            out.println("     Storm Duration: " + stormDuration);
        }
        for (AreaPattern p : getAreaPatterns()) {
            out.println("     Area Pattern: " + p.getArea() + ", " + p.getPatternName());
        }
    }

    @Override
    public void readRecords(List<PropertyEntry> records) {
        for (PropertyEntry entry : records) {
            if (entry.processed) {
                continue;
            }
            if (entry.name.equalsIgnoreCase("StormDuration")) {
                setDuration(entry.value);
                entry.processed = true;
            } else if (entry.name.equalsIgnoreCase("AreaPattern")) {
                int comma = entry.value.indexOf(',');
                if (comma > 0) {
                    ParamRange area = new ParamRange();
                    area.setValue(entry.value.substring(0, comma).trim());
                    patterns.add(new AreaPattern(area, entry.value.substring(comma + 1).trim()));
                }
                entry.processed = true;
            }
        }
    }
}
