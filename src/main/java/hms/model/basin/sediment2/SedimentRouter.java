package hms.model.basin.sediment2;

import hms.MessageLog;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A reach's sediment routing method of the basin sediment model: it moves the sediment of each
 * grain class of the basin's grading ({@link #getComposition}) from the reach's inflow to its
 * outflow, step by step ({@link #routeStep}) from the state it is initialized with. Written as
 * "Sediment Router: method" followed by its parameters.
 */
public abstract class SedimentRouter {

    protected final ReachDetails reachDetails;
    private final List<SedimentRouterListener> listeners = new ArrayList<>();

    protected SedimentRouter(ReachDetails reachDetails) {
        this.reachDetails = reachDetails;
    }

    public abstract SedimentRouteMethod getType();

    public String getName() {
        return reachDetails.getReach().getName();
    }

    public ReachDetails getReachDetails() {
        return reachDetails;
    }

    /** The grain classes of the reach's basin: the grading of its grade scale. */
    public ProjectTemperatureMethod getComposition() {
        return reachDetails.getReach().getBasin().getSediment().getTemperatureMethod();
    }

    /** Where the router reports its messages: its reach. */
    public MessageLog getMessageLog() {
        return reachDetails.getReach();
    }

    public void setUnitIndex(int index) {
    }

    public int validate() {
        return 0;
    }

    /** Takes the starting state of slots 0 to count − 1. */
    public abstract void initialize(int count, RouterState state);

    /** Routes the step of the slot: from the inflow, per class, to the outflow; 0 when it went well. */
    public abstract int routeStep(int slot, double dtStep, SedimentAmount inflow, SedimentAmount outflow);

    public void readParameters(List<PropertyEntry> entries) {
    }

    public void writeSummary(PrintWriter out) {
        out.println("     Sediment Router: " + getType());
    }

    public List<SedimentRouterListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    void addListener(SedimentRouterListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void removeListener(SedimentRouterListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
