package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

import java.util.ArrayList;
import java.util.List;

/**
 * A hydraulic structure of a basin element (a dam's seepage, an outlet, a spillway): the element
 * it belongs to, whether it is an auxiliary or the main outlet, its structure type, and the
 * discharge it passes. DelegatingDischargeFunction offers computeDischarge as a
 * DischargeFunction.
 */
public abstract class HydraulicModel {

    protected BasinElement2 element;

    /** Auxiliary outlets are reported as "Auxiliary", the others as "Main". */
    protected boolean auxiliary;

    protected HydraulicModel(BasinElement2 element) {
        this.element = element;
    }

    /** A copy of source for element. */
    protected HydraulicModel(HydraulicModel source, BasinElement2 element) {
        this(element);
        this.auxiliary = source.auxiliary;
    }

    public BasinElement2 getElement() {
        return element;
    }

    public abstract StructureType getStructureType();

    public StructureType getType() {
        return getStructureType();
    }

    /** The discharge the structure passes at the given value (stage, elevation or area). */
    public abstract double computeDischarge(double value);

    public boolean isAuxiliary() {
        return auxiliary;
    }

    public void setAuxiliary(boolean auxiliary) {
        if (this.auxiliary == auxiliary) {
            return;
        }
        this.auxiliary = auxiliary;
        List<Object> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        copy.stream().filter(HydraulicsListener.class::isInstance).map(HydraulicsListener.class::cast)
                .forEach(listener -> listener.onDirectionChanged(auxiliary));
    }

    /** Listeners of the model's changes; each kind of model picks out the kind it notifies. */
    protected final List<Object> listeners = new ArrayList<>();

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
}
