package hms.model.met.frequency;

import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.met.MetDataset;

/**
 * A subbasin's MetSim precipitation: at each step the method works out the depth for the
 * subbasin's place from its daily grid and storm hyetograph, and the computation keeps it in
 * the subbasin's series.
 */
public class PrecipComputation extends Computation {

    public PrecipComputation(int unitSystem, MetDataset dataset) {
        super(unitSystem, dataset);
    }

    public PrecipComputation(PrecipComputation source, MetDataset dataset) {
        super(source, dataset);
    }

    @Override
    public PrecipMethod getType() {
        return PrecipMethod.METSIM_PRECIP;
    }

    /** The depths come from the method's grid. */
    @Override
    public boolean usesGrid() {
        return true;
    }

    /** Stores the method's depth for the subbasin at the step; 0 when done. */
    public int compute(MetSimPrecipMethod method, TimeStep step) {
        Locatable place = getDataset().getLocation();
        double depth = method.getPrecipValue(place, step);
        getOutput().setValue(step, depth);
        return 0;
    }
}
