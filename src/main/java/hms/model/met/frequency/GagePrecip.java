package hms.model.met.frequency;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * One subbasin's precipitation from gages (the gage weights and specified hyetograph methods):
 * the precipitation gages it reads, each with a depth weight and a time weight. The subbasin's
 * storm depth is the depth-weighted average of the gages' depths over the run, and its pattern the
 * time-weighted average of their series; the series is the pattern scaled to the depth. A
 * specified hyetograph is one gage, weighted 1 and 1: the gage's series itself.
 */
public class GagePrecip extends Computation {

    /** A gage the subbasin reads, with its depth and time weights. */
    public record GageWeight(String gageName, double depthWeight, double timeWeight) {
    }

    private final List<GageWeight> weights = new ArrayList<>();

    public GagePrecip(int unitSystem, MetDataset dataset) {
        super(unitSystem, dataset);
    }

    public GagePrecip(GagePrecip source, MetDataset dataset) {
        super(source, dataset);
        weights.addAll(source.weights);
    }

    public List<GageWeight> getWeights() {
        return new ArrayList<>(weights);
    }

    /** Sets the weights of a gage, replacing those it had. */
    public void setWeight(String gageName, double depthWeight, double timeWeight) {
        weights.removeIf(w -> w.gageName().equals(gageName));
        weights.add(new GageWeight(gageName, depthWeight, timeWeight));
        notifyChanged();
    }

    /** A gage renamed in the project: its weights stay in the subbasin's list under the new name. */
    public void renameGage(String oldName, String newName) {
        weights.replaceAll(w -> w.gageName().equals(oldName) ? new GageWeight(newName, w.depthWeight(), w.timeWeight()) : w);
        notifyChanged();
    }

    /** Takes a gage out of the subbasin's list. */
    public void removeGage(String gageName) {
        weights.removeIf(w -> w.gageName().equals(gageName));
        notifyChanged();
    }

    /**
     * The problems with the subbasin's gages, each reported: a gage the project does not have
     * (25604), or no gage with a positive depth weight and one with a positive time weight.
     */
    @Override
    public int validate() {
        int errors = 0;
        double depthSum = 0.0;
        double timeSum = 0.0;
        for (GageWeight w : weights) {
            if (ModelRegistry.findGage(w.gageName(), GageType.PRECIP_GAGE) == null) {
                reportError(25604, new Object[] {w.gageName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
            depthSum += w.depthWeight();
            timeSum += w.timeWeight();
        }
        if (depthSum <= 0.0 || timeSum <= 0.0) {
            reportError(25604, new Object[] {getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    /**
     * Fills the series over the run's window from the gages: each gage's depth per period (in the
     * method's unit system), the depth-weighted storm depth and the time-weighted pattern; a
     * missing gage value stays missing in the series, the gage's count of them reported (10604).
     * 0 when done, -1 when a gage can't be read.
     */
    public int computeFromGages(Project2 run) {
        int periods = getOutput().size();
        double[] pattern = new double[periods];
        double depth = 0.0;
        double depthSum = 0.0;
        double timeSum = 0.0;
        boolean[] missing = new boolean[periods];
        for (GageWeight w : weights) {
            DataGage gage = ModelRegistry.findGage(w.gageName(), GageType.PRECIP_GAGE);
            if (gage == null) {
                return -1;
            }
            // one slot per regular time from the window start: slot k is the period ending then
            doubleArrayContainer values = new doubleArrayContainer();
            gage.getIntervalValues(run.getStartTime(), run.getEndTime(), run.getTimeInterval(),
                    getUnitSystem(), 2, values);
            double total = 0.0;
            int gageMissing = 0;
            for (int k = 0; k < periods; k++) {
                double v = k + 1 < values.length ? values.array[k + 1] : -3.4028234663852886E38;
                if (v == -3.4028234663852886E38 || Double.isNaN(v)) {
                    missing[k] = true;
                    gageMissing++;
                    continue;
                }
                total += v;
                pattern[k] += w.timeWeight() * v;
            }
            // the gage's missing values over the window, named by the gage's own message
            if (gageMissing > 0) {
                reportError(10604, new Object[] {Integer.toString(gageMissing), w.gageName(),
                        gage.getGageType().getDisplayName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            depth += w.depthWeight() * total;
            depthSum += w.depthWeight();
            timeSum += w.timeWeight();
        }
        depth = depthSum > 0.0 ? depth / depthSum : 0.0;
        double patternTotal = 0.0;
        for (int k = 0; k < periods; k++) {
            pattern[k] = timeSum > 0.0 ? pattern[k] / timeSum : 0.0;
            patternTotal += pattern[k];
        }
        double[] series = new double[periods];
        for (int k = 0; k < periods; k++) {
            series[k] = missing[k] ? -3.4028234663852886E38
                    : patternTotal > 0.0 ? depth * pattern[k] / patternTotal : 0.0;
        }
        getOutput().setValues(series);
        return compute();
    }

    /** The subbasin's lines of the met file: each gage with its weights. */
    @Override
    public int printParameters(PrintWriter out) {
        for (GageWeight w : weights) {
            out.println("     Gage: " + w.gageName());
            out.println("     Depth Weight: " + w.depthWeight());
            out.println("     Time Weight: " + w.timeWeight());
        }
        return 0;
    }

    /** Reads the subbasin's lines of the met file (see printParameters). */
    public void readRecords(List<PropertyEntry> records) {
        String gage = null;
        double depthWeight = 1.0;
        for (PropertyEntry e : records) {
            if (e.key.equalsIgnoreCase("Gage")) {
                gage = e.value;
                depthWeight = 1.0;
            } else if (e.key.equalsIgnoreCase("DepthWeight")) {
                depthWeight = Double.parseDouble(e.value.trim());
            } else if (e.key.equalsIgnoreCase("TimeWeight") && gage != null) {
                weights.add(new GageWeight(gage, depthWeight, Double.parseDouble(e.value.trim())));
                gage = null;
            }
        }
    }
}
