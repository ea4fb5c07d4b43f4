/*
 * Base class for the sediment routing methods attached to a basin model element. create builds a
 * fresh route for a method, and copy duplicates an existing one by dispatching on the method it
 * reports. Subclasses supply setup, property reading, state updates and the compute step that
 * moves load from an input buffer to an output buffer. Observers are kept in a locked list that
 * can be snapshotted or detached all together.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.basin.Reach;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class SedimentRoute {

    protected final BasinModel element;
    private final List<SedimentRouteObserver> observers;

    SedimentRoute(BasinModel element) {
        this.element = element;
        observers = new ArrayList<>();
    }

    /**
     * UNSPECIFIED, like any other method without a case, throws IllegalArgumentException.
     */
    static SedimentRoute create(SedimentRouteMethod method, BasinModel element) {

        switch (method) {
            case FISCHER:
                return new FischerRoute(element);
            case LINEAR_RESERVOIR:
                return new LinearReservoirRoute(element);
            case MUSKINGUM:
                return new MuskingumRoute(element);
            case SWAT:
                return new SwatRoute(element);
            case NONE:
                return new NoneSedimentRoute(element);
            case NO_SEDIMENT:
                return new NoSedimentRoute(element);
            default:
                throw new IllegalArgumentException("Unknown Sediment Route Method: " + method);
        }
    }

    /**
     * The source is cast to the class its method names, so the method it reports must match its
     * class. NoSedimentRoute reports NO_SEDIMENT and is rebuilt from the element alone, with
     * nothing copied.
     */
    static SedimentRoute copy(SedimentRoute srm, BasinModel element) {
        SedimentRouteMethod method = srm.getRouteMethod();
        switch (method) {
            case FISCHER:
                return new FischerRoute((FischerRoute) srm, element);
            case LINEAR_RESERVOIR:
                return new LinearReservoirRoute((LinearReservoirRoute) srm, element);
            case MUSKINGUM:
                return new MuskingumRoute((MuskingumRoute) srm, element);
            case SWAT:
                return new SwatRoute((SwatRoute) srm, element);
            case NONE:
                return new NoneSedimentRoute((NoneSedimentRoute) srm, element);
            case NO_SEDIMENT:
                return new NoSedimentRoute(element);
            default:
                throw new IllegalArgumentException("Unknown sediment rout method: " + method);
        }
    }

    /**
     * The empty check runs before locking. The loop walks a copy because detach calls
     * removeObserver on this same list, which the reentrant lock allows from the same thread.
     */
    void disconnectObservers() {
        if (observers.isEmpty()) {
            return;
        }
        synchronized (observers) {
            List<SedimentRouteObserver> copy = new ArrayList<>(observers);
            for (SedimentRouteObserver observer : copy) {
                observer.detach();
            }
            observers.clear();
        }
    }

    abstract public SedimentRouteMethod getRouteMethod();
    abstract public int getStateCount();

    abstract public void initialize(int value);

    abstract public void readProperties(List<PropertyEntry> parameters);
    abstract public void updateState(int state, SedimentState sedimentState);

    abstract public int computeSediment(int pulse, double lag, ComputeBuffer inputLoad, ComputeBuffer outputLoad);


    public void writeSummary(PrintWriter pw) {
        pw.println("     Sediment Route Method: " + getRouteMethod());
    }

    public BasinModel getElement() {
        return element;
    }

    protected BasinElement getComputeElement() {
        return getElement().getComputeElement();
    }

    protected Reach getBasinModelData() {
        return getElement().getReach();
    }

    public void addObserver(SedimentRouteObserver obs) {
        synchronized (observers) {
            observers.add(obs);
        }
    }

    public void removeObserver(SedimentRouteObserver obs) {
        synchronized (observers) {
            observers.remove(obs);
        }
    }

    /**
     * Returns a snapshot so callers can notify observers outside the lock while others are added
     * or removed.
     */
    protected List<SedimentRouteObserver> copyObservers() {
        synchronized (observers) {
            return new ArrayList<>(observers);
        }
    }
}
