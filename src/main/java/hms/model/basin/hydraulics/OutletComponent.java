package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter2;
import hms.model.basin.SimulationContext;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A hydraulic structure of a reservoir (a spillway, an outlet) in the element it computes in: its
 * structure type, whether it discharges to the main or the auxiliary outlet, and the flow it
 * passed at the last update. Subclasses compute the flow at an upstream stage (updateFlow) and
 * give the last one back (getFlow); messages go to the element through getErrorHandler.
 */
public abstract class OutletComponent {

    /** Guards the component's parameters. */
    protected final ReentrantLock lock = new ReentrantLock();

    /** Listeners of the component's changes; subclasses pick out the kind they notify. */
    protected final List<Object> listeners = new ArrayList<>();

    /** The unit system of the element the component computes in. */
    protected final Units units;

    private final SimulationContext element;
    private final ElementErrors errorHandler;
    private boolean auxiliary;
    private double currentFlow;

    protected OutletComponent(SimulationContext element) {
        this.element = element;
        this.units = new Units();
        this.errorHandler = new ElementErrors();
    }

    protected OutletComponent(OutletComponent source, SimulationContext element) {
        this(element);
        this.auxiliary = source.auxiliary;
    }

    public abstract StructureType getType();

    public abstract int validate();

    /** The flow passed at the last update. */
    protected abstract double getFlow(double stageUS);

    /** Computes the flow at the upstream stage and keeps it as the current flow. */
    protected abstract double updateFlow(double stageUS);

    /** The lowest upstream elevation at which the component passes flow. */
    public abstract double getMinElevation();

    public abstract void writeDetails(PrintWriter writer);

    public abstract void readProperties(List<PropertyEntry> properties);

    public SimulationContext getElement() {
        return element;
    }

    public ElementErrors getErrorHandler() {
        return errorHandler;
    }

    public boolean isAuxiliary() {
        return auxiliary;
    }

    public void setAuxiliary(boolean auxiliary) {
        this.auxiliary = auxiliary;
    }

    public double getCurrentFlow() {
        return currentFlow;
    }

    public void setCurrentFlow(double currentFlow) {
        this.currentFlow = currentFlow;
    }

    public synchronized void copyFrom(OutletComponent source) {
        setAuxiliary(source.isAuxiliary());
    }

    /** Forgets values cached for a compute. */
    protected void clearCache() {
        currentFlow = 0.0;
    }

    /** Drops the listeners. */
    public void dispose() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void addListener(Object listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** A paired-data table was renamed; gives the number of references changed. */
    public int onTableRenamed(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    /** A paired-data table was removed; gives the number of references changed. */
    public int onTableRemoved(String name, PairedDataType type) {
        return 0;
    }

    /** Records the data the component refers to. */
    public void addDataLinks(DataSet dataSet) {
    }

    /** A parameter of the component changed. */
    protected void onChildChanged(Parameter2<?> parameter) {
        element.markModified();
    }

    /** The element's unit system (1 English, 2 SI). */
    public class Units {
        public int getSystem() {
            return element.getUnitSystem();
        }
    }

    /** Reports messages about the component's data to the element. */
    public class ElementErrors {
        public void addError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
            element.reportError(code, args, level, destination);
        }

        public String getName() {
            return element.getName();
        }
    }
}
