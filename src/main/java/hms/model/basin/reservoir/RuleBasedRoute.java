package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;
import hms.model.data.TimeSeriesRecord;

/**
 * Rule-based routing: the reservoir releases through its outlet structures as in controlled
 * outflow (level-pool continuity); the release rules that further limit the release belong to
 * this method.
 */
public class RuleBasedRoute extends ControlledOutflowRoute {

	public RuleBasedRoute(Reservoir reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
	}

	public RuleBasedRoute(RuleBasedRoute source, Reservoir reservoir, TimeSeriesRecord inflow,
			TimeSeriesRecord outflow) {
		super(source, reservoir, inflow, outflow);
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.RULE_BASED;
	}
}
