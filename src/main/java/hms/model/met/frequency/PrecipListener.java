package hms.model.met.frequency;

import hms.MessageLog;
import hms.ParamRange;
import hms.model.Parameter2;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The storm pattern of a hypothetical storm (specified pattern, SCS type, area dependent ...):
 * it spreads the storm's depth, reduced for the storm area by the storm's depth-area reduction,
 * over its duration as a hyetograph of depth increments. The storm gives the pattern its depth
 * and reduction before it asks for the hyetograph. Listeners (ListenerNotifier children) that
 * pass themselves to {@link #handle} are kept and told of the pattern's changes by subclasses.
 */
public abstract class PrecipListener {

    /** The storm the pattern belongs to. */
    private final HypotheticalStorm storm;

    /** The storm depth the hyetograph distributes. */
    private ParamRange depth = new ParamRange();

    /** The reduction applied to the depth for the storm area, or null for none. */
    private DepthAreaReduction reduction;

    private final List<ListenerNotifier> children = new CopyOnWriteArrayList<>();

    protected PrecipListener(HypotheticalStorm storm) {
        this.storm = storm;
    }

    /** A copy of another pattern (its depth) for another storm; listeners are not copied. */
    protected PrecipListener(PrecipListener source, HypotheticalStorm storm) {
        this(storm);
        this.depth = new ParamRange(source.depth);
        this.reduction = source.reduction;
    }

    public HypotheticalStorm getStorm() {
        return storm;
    }

    // ---- type ----

    public StormPatternType getType() {
        return getMethodType();
    }

    public abstract StormPatternType getMethodType();

    // ---- listeners ----

    /** Keeps the notifier as a listener of this pattern (once). */
    public void handle(ListenerNotifier notifier) {
        if (!children.contains(notifier)) {
            children.add(notifier);
        }
    }

    /** Stops telling the notifier of this pattern's changes. */
    public void removeChild(ListenerNotifier notifier) {
        children.remove(notifier);
    }

    /** The listeners kept, in the order they came. */
    public List<ListenerNotifier> getChildItems() {
        return new ArrayList<>(children);
    }

    public void dispose() {
        children.clear();
    }

    // ---- depth and duration ----

    public ParamRange getDepthParam() {
        return depth;
    }

    public ParamRange getDepthRange() {
        return depth;
    }

    public synchronized void setDepth(ParamRange depth) {
        this.depth = depth == null ? new ParamRange() : depth;
    }

    public void setDepthAreaReduction(DepthAreaReduction reduction) {
        this.reduction = reduction;
    }

    public DepthAreaReduction getDepthAreaReduction() {
        return reduction;
    }

    /** The storm duration in minutes. */
    protected abstract int getDurationMinutes();

    public int getDuration() {
        return getDurationMinutes();
    }

    /** Sets the number of decimals the pattern's values are shown with. */
    public synchronized void setDuration(int decimals) {
        depth.setDecimals(decimals);
    }

    public void setTime(int decimals) {
        setDuration(decimals);
    }

    /**
     * The depth reduced for the storm area at the storm's duration; the depth itself when the
     * storm has no reduction or the reduction gives no value.
     */
    public double scaleDepth(double pointDepth) {
        if (reduction == null) {
            return pointDepth;
        }
        double[] reduced = reduction.adjust(new double[] {getDurationMinutes()}, new double[] {pointDepth});
        return reduced == null || reduced.length == 0 ? pointDepth : reduced[0];
    }

    // ---- hyetograph ----

    /** The depth increments at the given step (minutes), led by a zero at time zero. */
    protected abstract double[] computeHyetograph(int stepMinutes);

    public double[] compute(int stepMinutes) {
        return computeHyetograph(stepMinutes);
    }

    // ---- checks ----

    /** The number of problems with the pattern's settings, each reported to the log. */
    public int validate(MessageLog log) {
        return 0;
    }

    // ---- parameters and data ----

    public List<Parameter2<?>> getDataItems() {
        return List.of();
    }

    public List<Parameter2<?>> getParams() {
        return getDataItems();
    }

    public void setPatternName(String name) {
    }

    public void setPattern(String name) {
        setPatternName(name);
    }

    /** Follows a rename of paired data; the number of references changed. */
    public int onDataChanged(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    public int validateParam(String oldName, String newName, PairedDataType type) {
        return onDataChanged(oldName, newName, type);
    }

    /** Adds the paired data the pattern reads to the data set. */
    public void addDataDependencies(DataSet dataSet) {
    }

    public void detach(DataSet dataSet) {
        addDataDependencies(dataSet);
    }

    // ---- met file ----

    public void readRecords(List<PropertyEntry> records) {
    }

    public void loadFrom(List<PropertyEntry> records) {
        readRecords(records);
    }

    /** Writes the pattern's lines of a met file block, starting with its method. */
    public void writeSummary(PrintWriter out) {
        out.println("     Storm Type: " + getMethodType());
    }

    public void print(PrintWriter out) {
        writeSummary(out);
    }
}
