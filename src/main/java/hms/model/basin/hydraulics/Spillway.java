package hms.model.basin.hydraulics;

import hms.model.basin.SimulationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A spillway of a reservoir: an outlet component numbered among the element's spillways. Gates on
 * it report their messages to the reservoir (getReservoir) with the spillway's number.
 */
public abstract class Spillway extends OutletComponent {

    private int number = 1;

    /** The gates, by their numbers on the spillway. */
    private final List<Gate> gates = new ArrayList<>();

    protected Spillway(SimulationContext element) {
        super(element);
    }

    protected Spillway(Spillway source, SimulationContext element) {
        super(source, element);
        this.number = source.number;
        for (Gate gate : source.gates) {
            gates.add(copyGate(gate));
        }
    }

    private Gate copyGate(Gate gate) {
        Gate copy = gate instanceof TainterGate tainter ? new TainterGate(tainter, this) : new SluiceGate((SluiceGate) gate, this);
        if (gate.getGateControl() instanceof PercentGateControl control) {
            copy.setGateControl(new PercentGateControl(control, copy));
        } else if (gate.getGateControl() instanceof AdjustableGateControl control) {
            copy.setGateControl(new AdjustableGateControl(control, copy));
        }
        return copy;
    }

    /** The gates, by their numbers on the spillway. */
    public List<Gate> getGates() {
        return gates;
    }

    /** Adds a gate of the method's kind after the last (a basin file's gate); null for NONE. */
    public Gate addGate(GateMethod method) {
        Gate gate = switch (method) {
            case TAINTER -> new TainterGate(this);
            case SLUICE -> new SluiceGate(this);
            default -> null;
        };
        if (gate != null) {
            lock.lock();
            try {
                gate.setGateIndex(gates.size() + 1);
                gates.add(gate);
            } finally {
                lock.unlock();
            }
        }
        return gate;
    }

    /** The gate at the position (its number, from 1); null when the position has none. */
    public Gate getGate(int gateIndex) {
        lock.lock();
        try {
            for (Gate gate : gates) {
                if (gate.getGateIndex() == gateIndex) {
                    return gate;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Puts a new gate of the method's kind at the position, or takes the gate away for NONE. A
     * gate already of that kind stays. The element is marked modified and each
     * SpillwayChangeListener told of the new gate.
     */
    public void setGateMethod(GateMethod method, int gateIndex) {
        Gate gate;
        lock.lock();
        try {
            Gate old = getGate(gateIndex);
            if (old == null ? method == GateMethod.NONE : old.getGateMethod() == method) {
                return;
            }
            gates.remove(old);
            gate = switch (method) {
                case TAINTER -> new TainterGate(this);
                case SLUICE -> new SluiceGate(this);
                default -> null;
            };
            if (gate != null) {
                gate.setGateIndex(gateIndex);
                // its opening follows a percent gage (Gate Control: Percent Time Series)
                gate.setGateControl(new PercentGateControl(gate));
                gates.add(gate);
            }
        } finally {
            lock.unlock();
        }
        getElement().markModified();
        List<Object> listenerCopy;
        synchronized (listeners) {
            listenerCopy = new ArrayList<>(listeners);
        }
        for (Object listener : listenerCopy) {
            if (listener instanceof SpillwayChangeListener spillwayListener) {
                spillwayListener.onGateChanged(gate);
            }
        }
    }

    /** The spillway's number among the element's spillways, from 1. */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSpillwayIndex() {
        return number;
    }

    public int getId() {
        return number;
    }

    /** The reservoir the spillway belongs to, as its messages see it. */
    public ElementErrors getReservoir() {
        return getErrorHandler();
    }
}
