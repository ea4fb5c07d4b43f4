package hms.model.frequency;

import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.ResultListener;
import hms.model.element.Run;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A frequency analysis: its ordinates, each a simulation run and the annual exceedance
 * probability of the event it computes. Computing it computes each ordinate's run and keeps the
 * peak outflow every element of the run's basin reached, so that each element has its flow
 * frequency curve: the peak flow at each ordinate's probability.
 */
public class FrequencyAnalysis implements FrequencyEntry, ComputeResult {

    private String name;
    private String description = "";
    private final List<FrequencyOrdinate> ordinates = new ArrayList<>();
    /** Per element, the peak outflow of each ordinate's run (in the ordinates' order). */
    private final Map<String, double[]> peaks = new LinkedHashMap<>();
    private volatile boolean computed;
    private int result = -1;
    private final List<EntryObserver> observers = new CopyOnWriteArrayList<>();

    public FrequencyAnalysis(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
        for (EntryObserver observer : observers) {
            observer.onNameChanged(name);
        }
    }

    @Override
    public void addObserver(EntryObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(EntryObserver observer) {
        observers.remove(observer);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** The ordinates, in the order they were added. */
    public List<FrequencyOrdinate> getOrdinates() {
        return new ArrayList<>(ordinates);
    }

    /** Adds an ordinate: the run computing the event of that exceedance probability (percent). */
    public void addOrdinate(String runName, double probability) {
        ordinates.add(new FrequencyOrdinate(runName, probability));
        computed = false;
    }

    /** A run renamed: the ordinates that named it name it by its new name. */
    public void renameRun(String oldName, String newName) {
        ordinates.replaceAll(o -> o.getRunName().equals(oldName) ? new FrequencyOrdinate(newName, o.getProbability()) : o);
    }

    /** Removes the ordinate at that place in the list. */
    public void removeOrdinate(int index) {
        ordinates.remove(index);
        peaks.clear();
        computed = false;
    }

    /** Takes the description and ordinates of another analysis (a copy of it). */
    void copyFrom(FrequencyAnalysis source) {
        description = source.description;
        ordinates.addAll(source.ordinates);
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.FREQUENCY_ANALYSIS;
    }

    /** The run of the first ordinate; null when there is none in the project. */
    private Run firstRun() {
        Project project = ModelRegistry.getProject();
        return project == null || ordinates.isEmpty() ? null : project.getRunManager().getRun(ordinates.get(0).getRunName());
    }

    /** The basin model of the first ordinate's run; empty when it has none. */
    @Override
    public String getBasinName() {
        Run run = firstRun();
        return run == null ? "" : run.getBasinName();
    }

    /** The met model of the first ordinate's run; empty when it has none. */
    @Override
    public String getMetName() {
        Run run = firstRun();
        return run == null ? "" : run.getMetName();
    }

    @Override
    public boolean hasResults() {
        return computed && result == 0;
    }

    /** The status of the last compute: 0 computed, -1 failed or not computed. */
    public int getResult() {
        return result;
    }

    /** The elements that have a curve, in the order of their basin. */
    public List<String> getElementNames() {
        return new ArrayList<>(peaks.keySet());
    }

    /**
     * The element's flow frequency curve: row 0 the exceedance probabilities (percent), row 1
     * the peak flows, ordered from the most to the least frequent event; null when the element
     * has no results.
     */
    public double[][] getCurve(String elementName) {
        double[] flows = peaks.get(elementName);
        if (flows == null) {
            return null;
        }
        Integer[] order = new Integer[flows.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Double.compare(ordinates.get(b).getProbability(), ordinates.get(a).getProbability()));
        double[][] curve = new double[2][flows.length];
        for (int i = 0; i < order.length; i++) {
            curve[0][i] = ordinates.get(order[i]).getProbability();
            curve[1][i] = flows[order[i]];
        }
        return curve;
    }

    /**
     * Computes each ordinate's run in turn and keeps the peak outflow of every element of its
     * basin; an element takes part when every run's basin has it. 0 when every run computed, -1
     * when one failed, is missing, or the analysis has no ordinates.
     */
    public int compute() {
        computed = false;
        peaks.clear();
        Project project = ModelRegistry.getProject();
        result = project == null || ordinates.isEmpty() ? -1 : 0;
        Map<String, double[]> computedPeaks = new LinkedHashMap<>();
        for (int i = 0; result == 0 && i < ordinates.size(); i++) {
            Run run = project.getRunManager().getRun(ordinates.get(i).getRunName());
            BasinModel proxy = run == null ? null : project.getBasinProxy(run.getBasinName());
            if (proxy == null) {
                result = -1;
                break;
            }
            Basin basin = proxy.acquire();
            try {
                result = run.compute();
                if (result != 0) {
                    break;
                }
                Map<String, double[]> next = new LinkedHashMap<>();
                for (String elementName : basin.getElementNames()) {
                    BasinElement4 element = basin.getElement(elementName);
                    TimeSeriesRecord outflow = element == null ? null : element.getOutflow();
                    double[] before = i == 0 ? new double[ordinates.size()] : computedPeaks.get(elementName);
                    if (outflow == null || before == null) {
                        continue;
                    }
                    before[i] = peak(outflow.getValues());
                    next.put(elementName, before);
                }
                computedPeaks = next;
            } finally {
                proxy.release();
            }
        }
        if (result == 0) {
            peaks.putAll(computedPeaks);
        }
        computed = true;
        ResultListener.computed(this);
        return result;
    }

    /** The largest value of the series (missing values, -3.0E38 and below, left out); NaN when none. */
    private static double peak(double[] values) {
        double peak = Double.NaN;
        for (double v : values) {
            if (v > -3.0E38 && (Double.isNaN(peak) || v > peak)) {
                peak = v;
            }
        }
        return peak;
    }
}
