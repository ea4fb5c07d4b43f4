package hms.model.met.frequency;

import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.model.Parameter2;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * How the point depths of a frequency or hypothetical storm are reduced for the storm area
 * (none, TP40/TP49 tables, user specified tables). A reduction belongs to one precipitation
 * method; the method gives it the storm area (setArea, setStormSize or setRange, three names of one
 * setting) before it validates or adjusts a depth curve. Subclasses supply the reduction itself
 * (applyReduction) and their method type, and name their report, reading and rename hooks in one
 * of the forms below; each form falls through to the next, so callers may use any of them.
 */
public abstract class DepthAreaReduction {

    /** The precipitation method the reduction belongs to. */
    private final BasePrecipMethod owner;

    /** The storm area the reduction is computed for. */
    private ParamRange area = new ParamRange();

    protected DepthAreaReduction(BasePrecipMethod owner) {
        this.owner = owner;
    }

    // ---- owner ----

    /** The precipitation method this reduction belongs to. */
    public BasePrecipMethod getOwner() {
        return owner;
    }

    /** The met model of the owning method. */
    public MetModel getModel() {
        return owner == null ? null : owner.getMetModel();
    }

    /** The components attached to this reduction (table name listeners ...). */
    public List<ReductionChild> getChildItems() {
        List<ReductionChild> children = new ArrayList<>();
        for (MetComponent c : MetComponent.componentsOf(this)) {
            if (c instanceof ReductionChild child) {
                children.add(child);
            }
        }
        return children;
    }

    // ---- the method type (subclasses override one of the three) ----

    public RainfallType getType() {
        return getMethodType();
    }

    public RainfallType getMethodType() {
        return getReductionType();
    }

    public RainfallType getReductionType() {
        return RainfallType.UNDEFINED;
    }

    boolean isSpatial() {
        return false;
    }

    // ---- the storm area ----

    /** The storm area the reduction is computed for (column 2 of a reduction table). */
    public ParamRange getDepthParam() {
        return area;
    }

    public synchronized void setArea(ParamRange area) {
        this.area = area == null ? new ParamRange() : area;
    }

    public void setStormSize(ParamRange area) {
        setArea(area);
    }

    public void setRange(ParamRange area) {
        setArea(area);
    }

    /** Sets the number of decimals the storm area is shown with. */
    public void setTime(int decimals) {
        area.setDecimals(decimals);
    }

    /** Moves the storm area to a unit system (1 U.S. customary, 2 SI), converting its value. */
    public void applyAreaReduction(int unitSystem) {
        area.setUnitSystem(unitSystem);
    }

    // ---- the reduction ----

    /** The depths of a cumulative depth curve at the given durations (minutes), reduced for the area. */
    public abstract double[] applyReduction(double[] durations, double[] depths);

    public double[] adjust(double[] durations, double[] depths) {
        return applyReduction(durations, depths);
    }

    /** Whether the reduction's own limits hold for the current storm area. */
    boolean checkReductionLimits() {
        return true;
    }

    /** The number of problems with the reduction's settings, each reported to the log. */
    public int validate(MessageLog log) {
        return 0;
    }

    /** Whether the settings are complete and in their limits; problems go to the error display. */
    public boolean isValid() {
        MessageLog log = (code, args, level, destination) -> ErrorProcessor.notifyError(code, args, level, destination);
        return validate(log) == 0;
    }

    /** Sets the method back to its starting state; nothing to do here. */
    public void reset() {
    }

    /** Lets go of the tables and listeners the reduction holds. */
    public void dispose() {
        for (ReductionChild child : getChildItems()) {
            child.release();
        }
    }

    // ---- parameters ----

    /** The parameters of the reduction (table names ...). */
    List<Parameter2<?>> getParameters() {
        return List.of();
    }

    public List<Parameter2<?>> getParams() {
        return getParameters();
    }

    // ---- paired data renames: onDataChanged is the one subclasses extend ----

    /** Follows a rename of paired data; the number of references changed. */
    public int onDataChanged(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    public int loadParameter(String oldName, String newName, PairedDataType type) {
        return onDataChanged(oldName, newName, type);
    }

    public int validateParam(String oldName, String newName, PairedDataType type) {
        return loadParameter(oldName, newName, type);
    }

    // ---- data the reduction reads ----

    /** Adds the paired data the reduction reads to the data set. */
    public void addDataDependencies(DataSet dataSet) {
    }

    public void applyDataSettings(DataSet dataSet) {
        addDataDependencies(dataSet);
    }

    public void detach(DataSet dataSet) {
        addDataDependencies(dataSet);
    }

    // ---- met file ----

    /** Reads the reduction's lines of a met file block. */
    public void readRecords(List<PropertyEntry> records) {
    }

    public void loadFromRecords(List<PropertyEntry> records) {
        readRecords(records);
    }

    public void loadFrom(List<PropertyEntry> records) {
        loadFromRecords(records);
    }

    /** Writes the reduction's lines of a met file block. */
    public void writeSummary(PrintWriter out) {
    }

    public void writeReport(PrintWriter out) {
        writeSummary(out);
    }

    public void print(PrintWriter out) {
        writeReport(out);
    }
}
