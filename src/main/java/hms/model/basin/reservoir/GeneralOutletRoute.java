package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.data.TimeSeriesRecord;

/**
 * A route whose release its operation sets between what its outlets can pass: besides the
 * outlets of controlled outflow it takes general outlets (a minimum and a maximum release by
 * elevation) and gated orifices. Rule-based routing is one.
 */
public abstract class GeneralOutletRoute extends ControlledOutflowRoute {

    protected GeneralOutletRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
        super(reservoir, inflow, outflow);
    }

    protected GeneralOutletRoute(GeneralOutletRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow,
            TimeSeriesRecord outflow) {
        super(source, reservoir, inflow, outflow);
    }
}
