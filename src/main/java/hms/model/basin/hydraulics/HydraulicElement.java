package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.basin.BasinElement4;
import hms.model.basin.SimulationContext;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A structure of a reservoir's dam that water overflows (a non-level dam top): the element it
 * computes in (getOwner, its number among the element's structures), its overflow coefficient
 * (the measurement parameter, "Overflow Coefficient" in a basin file) and the overflow it passed
 * last. A subclass gives the free overflow at a pool stage (computeOverflowFlow) and the overflow
 * under a tailwater (integrateOverflow); the free flow is reduced for a tailwater above the crest
 * (adjustOverflowFlow) by the submergence of each strip (basin.submergenceFactor).
 * <p>
 * Stages, flows and the weir coefficient are in SI units (m, m3/s, m^0.5/s); refresh takes the
 * coefficient over from the parameter.
 */
public abstract class HydraulicElement extends HydraulicComponent implements ParameterOwner {

    protected static final double UNDEFINED = -3.4028234663852886E38;

    /** Guards the element's parameters. */
    protected final ReentrantLock lock = new ReentrantLock();

    /** The objects that follow the element (LinkedElement). */
    protected final List<LinkedObject> linkedObjects = new ArrayList<>();

    /** The submergence of the overflow under a tailwater. */
    protected final Submergence basin = new Submergence();

    /**
     * The crest width below an elevation that no longer overflows (buried by deposits), in the
     * units of the crest table; none (null) while nothing covers the crest.
     */
    protected Curve storageCurve;

    /** The overflow coefficient as edited, in the element's units. */
    protected DoubleParameter overflowCoefficient;

    /** The overflow coefficient of a compute (SI, m^0.5/s). */
    protected double weirCoefficient;

    /** The element the structure computes in. */
    protected final SimulationContext element;

    /** The structure's number among the element's structures, from 1. */
    protected int elementNumber = 1;

    private boolean enabled = true;
    private double overflow;
    private double tailwaterStage = UNDEFINED;

    protected HydraulicElement(SimulationContext context) {
        super(elementOf(context));
        this.element = context;
    }

    protected HydraulicElement(HydraulicElement source, SimulationContext context) {
        super(source, elementOf(context));
        this.element = context;
        this.overflowCoefficient = new DoubleParameter(source.overflowCoefficient);
        this.elementNumber = source.elementNumber;
    }

    /** The basin element behind a structure's context; none for another context. */
    private static BasinElement4 elementOf(SimulationContext context) {
        return context instanceof ElementContext structure ? structure.getElement() : null;
    }

    /** The kind of structure. */
    public abstract ControlStructureComponent getElementType();

    /** The free overflow (m3/s) at the pool stage (m). */
    public abstract double computeOverflowFlow(double stage);

    /** The overflow (m3/s) at the current stage under the tailwater stage given (m). */
    protected abstract double integrateOverflow(double head);

    /** The lowest elevation of the crest (m). */
    public abstract double getMinimumElevation();

    /** The element the structure computes in and reports to. */
    public SimulationContext getOwner() {
        return element;
    }

    /** The structure's number among the element's structures, from 1. */
    public int getIndex() {
        return elementNumber;
    }

    public void setOrder(int number) {
        elementNumber = number;
    }

    /** The parameter of the overflow coefficient. */
    public DoubleParameter getMeasurementParameter() {
        return overflowCoefficient;
    }

    /** The overflow coefficient as edited. */
    public ParamRange getRange() {
        return overflowCoefficient.getRange();
    }

    public void setOverflowCoefficient(HecDouble value) {
        lock.lock();
        boolean changed;
        try {
            changed = overflowCoefficient.setValue(value);
        } finally {
            lock.unlock();
        }
        if (changed) {
            element.markModified();
            applyParameter(overflowCoefficient);
        }
    }

    public synchronized void setUnits(int units) {
        overflowCoefficient.setUnits(units);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enableFlag) {
        enabled = enableFlag;
    }

    /** Lets go of what the structure holds. */
    public void dispose() {
        synchronized (linkedObjects) {
            linkedObjects.clear();
        }
        listenerList.clear();
    }

    /** Adds an object that follows the structure. */
    public void addLink(LinkedObject link) {
        synchronized (linkedObjects) {
            linkedObjects.add(link);
        }
    }

    /** Drops the objects that no longer follow the structure. */
    protected void refreshLinks() {
        synchronized (linkedObjects) {
            linkedObjects.removeIf(LinkedObject::isReleased);
        }
    }

    /** Takes the overflow coefficient over for a compute (SI). */
    public void refresh() {
        ParamRange range = getRange();
        double c = range.getDoubleValue();
        weirCoefficient = range.getUnitSystem() == 1 ? c * Math.sqrt(0.3048) : c;
    }

    /** The number of problems in the structure's data: an overflow coefficient missing. */
    @Override
    public int validate() {
        return overflowCoefficient.isDefined() ? 0 : 1;
    }

    /** Whether the stage rises over the structure; 0 when it does not. */
    public int checkOverflow(LocalDateTime time, double stage) {
        return 0;
    }

    /** The overflow passed last (m3/s). */
    public double getOverflowValue() {
        return overflow;
    }

    protected void setOverflowFlow(double flow) {
        overflow = flow;
        setOutflow(flow);
    }

    /** The stage of the element's pool at the current step (m), as the route handed it (setPoolStage). */
    public double getCurrentStage() {
        return getPoolStage();
    }

    /** The tailwater stage below the dam (m); undefined while none is known. */
    public double getTailwaterStage() {
        return tailwaterStage;
    }

    public void setTailwaterStage(double stage) {
        tailwaterStage = stage;
    }

    /** Reduces the free overflow for a tailwater above the crest. */
    protected void adjustOverflowFlow(double stage, doubleContainer flow) {
        if (tailwaterStage != UNDEFINED && tailwaterStage > getMinimumElevation()) {
            flow.value = integrateOverflow(tailwaterStage);
        }
    }

    /** Adds the tables the structure uses to the data set. */
    public void attach(DataSet set) {
    }

    public int clearIfUsed(String name, PairedDataType type) {
        return 0;
    }

    public int renameIfUsed(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    /** A parameter of the structure changed. */
    protected void applyParameter(Parameter2<?> parameter) {
    }

    public List<Parameter2<?>> getParameters() {
        List<Parameter2<?>> list = new ArrayList<>();
        list.add(overflowCoefficient);
        return list;
    }

    public ParameterOwner getElementFor(DoubleParameter param) {
        return null;
    }

    public ParamRange getParameterValue(Parameter2<?> parameter) {
        return new ParamRange();
    }

    public int setParameterValue(Parameter2<?> parameter, HecDouble value) {
        return 0;
    }

    @Override
    public synchronized void copyFrom(HydraulicComponent source) {
        super.copyFrom(source);
        if (source instanceof HydraulicElement other) {
            setOverflowCoefficient(other.getRange().toHecDouble());
        }
    }

    /** Writes the records of the structure's values. */
    public synchronized void write(PrintWriter writer) {
        if (getRange().isDefined()) {
            writer.println("     Overflow Coefficient: " + getRange().format(2));
        }
    }

    /** Reads the structure's records (keys without blanks), marking those it takes used. */
    public void readProperties(List<PropertyEntry> properties) {
        for (PropertyEntry entry : properties) {
            if (!entry.used && entry.key.equalsIgnoreCase("OverflowCoefficient")) {
                overflowCoefficient.setValue(DoubleParameter.parse(entry.value));
                entry.used = true;
            }
        }
    }

    // -- HydraulicComponent ----------------------------------------------------------------- //

    @Override
    public ControlStructureComponent getType() {
        return getElementType();
    }

    @Override
    public double computeOutflow(double stage) {
        return computeOverflowFlow(stage);
    }

    /** Water does not flow back over a dam top. */
    @Override
    public double computeReverseOutflow(double downstreamStage) {
        return 0.0;
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        write(writer);
    }

    @Override
    public void readRecords(List<PropertyEntry> records) {
        readProperties(records);
    }

    @Override
    protected void parameterChanged(Parameter2<?> newValue) {
        applyParameter(newValue);
    }

    @Override
    public int renameTable(String oldName, String newName, PairedDataType type) {
        return renameIfUsed(oldName, newName, type);
    }

    @Override
    public int clearTable(String tableID, PairedDataType type) {
        return clearIfUsed(tableID, type);
    }

    @Override
    public void addTables(DataSet ds) {
        attach(ds);
    }

    /** A curve of a value over elevation. */
    public interface Curve {
        double interpolate(double elevation);
    }

    /**
     * The submergence of a weir: with the pool at h1 and the tailwater at h2 over the crest, the
     * free flow is reduced by (1 - (h2 / h1)^1.5)^0.385 (Villemonte); nothing passes once the
     * tailwater is as high as the pool.
     */
    public static class Submergence {

        private int units = 2;

        public void setUnits(int units) {
            this.units = units;
        }

        public int getUnits() {
            return units;
        }

        /** The factor for the pool stage, the crest elevation and the tailwater stage. */
        public double submergenceFactor(double stage, double crest, double tailwater) {
            double h1 = stage - crest;
            double h2 = tailwater - crest;
            if (h1 <= 0.0) {
                return 0.0;
            }
            if (tailwater == UNDEFINED || h2 <= 0.0) {
                return 1.0;
            }
            if (h2 >= h1) {
                return 0.0;
            }
            return Math.pow(1.0 - Math.pow(h2 / h1, 1.5), 0.385);
        }
    }
}
