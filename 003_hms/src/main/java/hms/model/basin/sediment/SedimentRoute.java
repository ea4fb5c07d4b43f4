package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.basin.Reach;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of per-element sediment routing. The subclass is chosen from SedimentRouteMethod by create
 * or copy.
 */
public abstract class SedimentRoute {

    protected final BasinModel element;
    private final List<SedimentRouteObserver> observers;

    SedimentRoute(BasinModel element) {
        this.element = element;
        observers = new ArrayList<>();
    }

    /**
     * UNSPECIFIED has no route class and throws IllegalArgumentException.
     */
    static SedimentRoute create(SedimentRouteMethod method, BasinModel element) {

        switch (method) {
            case FISCHER:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute fischer = new FischerRoute(element);
                return fischer;
            case LINEAR_RESERVOIR:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute linear = new LinearReservoirRoute(element);
                return linear;
            case MUSKINGUM:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute muskingum = new MuskingumRoute(element);
                return muskingum;
            case SWAT:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute swat = new SwatRoute(element);
                return swat;
            case NONE:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute none = new NoneSedimentRoute(element);
                return none;
            case NO_SEDIMENT:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute noRoute = new NoSedimentRoute(element);
                return noRoute;
            default:
                throw new IllegalArgumentException("Unknown Sediment Route Method: " + method);
        }
    }

    /**
     * srm must be the subclass that matches its own getRouteMethod, or the cast throws
     * ClassCastException. NoSedimentRoute reports NO_SEDIMENT, so it never reaches the NONE cast.
     * Instead a fresh instance is built, since it holds nothing to copy.
     */
    static SedimentRoute copy(SedimentRoute srm, BasinModel element) {
        SedimentRouteMethod method = srm.getRouteMethod();
        switch (method) {
            case FISCHER:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute fischer = new FischerRoute((FischerRoute) srm, element);
                return fischer;
            case LINEAR_RESERVOIR:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute linear = new LinearReservoirRoute((LinearReservoirRoute) srm, element);
                return linear;
            case MUSKINGUM:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute muskingum = new MuskingumRoute((MuskingumRoute) srm, element);
                return muskingum;
            case SWAT:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute swat = new SwatRoute((SwatRoute) srm, element);
                return swat;
            case NONE:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute none = new NoneSedimentRoute((NoneSedimentRoute) srm, element);
                return none;
            case NO_SEDIMENT:
                //noinspection UnnecessaryLocalVariable
                SedimentRoute noRoute = new NoSedimentRoute(element);
                return noRoute;
            default:
                throw new IllegalArgumentException("Unknown sediment rout method: " + method);
        }
    }

    /**
     * The emptiness check runs before locking. The loop iterates a copy because detach() removes
     * from the list through a nested, reentrant lock.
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
     * Snapshot for subclasses to iterate outside the lock.
     */
    protected List<SedimentRouteObserver> copyObservers() {
        synchronized (observers) {
            //noinspection UnnecessaryLocalVariable
            List<SedimentRouteObserver> copy = new ArrayList<>(observers);
            return copy;
        }
    }
}
