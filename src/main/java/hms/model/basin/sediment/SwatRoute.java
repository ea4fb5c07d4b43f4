package hms.model.basin.sediment;

import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.util.PropertyEntry;

import java.util.List;

/**
 * Volume ratio sediment routing: the sediment in the reach (what was stored plus the step's
 * inflow) leaves in the share that the step's outflow volume takes of the outflow volume plus
 * the water held in the channel (width times depth times length of the routing channel); the
 * rest stays stored. With no water held everything leaves.
 */
public class SwatRoute extends SedimentRoute {

    private ComputeBuffer storage;

    public SwatRoute(BasinModel element) {
        super(element);
    }

    /** The method has no parameters to copy. */
    public SwatRoute(SwatRoute other, BasinModel element) {
        super(element);
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.SWAT;
    }

    @Override
    public int getStateCount() {
        return 1;
    }

    @Override
    public void initialize(int numSubreaches) {
        storage = new ComputeBuffer(getComputeElement());
    }

    @Override
    public void readProperties(List<PropertyEntry> parameters) {
    }

    @Override
    public void updateState(int state, SedimentState sedimentState) {
        ComputeBuffer target = sedimentState.getStorage();
        for (int g = 0; g < target.size() && g < storage.size(); ++g) {
            target.set(g, storage.get(g));
        }
    }

    @Override
    public int computeSediment(int pulse, double lag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {
        RouteSedimentAdapter channel = getElement().getRouteAdapter();
        double outVolume = channel.getDischarge() * lag;
        double held = channel.getWidth() * channel.getDepth() * channel.getLength();
        double ratio = held <= 0.0 ? 1.0 : Math.min(1.0, outVolume / (outVolume + held));
        for (int g = 0; g < storage.size(); ++g) {
            double mass = storage.get(g) + inputLoad.get(g);
            double out = ratio * mass;
            storage.set(g, mass - out);
            outputLoad.add(g, out);
        }
        inputLoad.reset();
        return 0;
    }
}
