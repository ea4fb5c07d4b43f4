package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;

/** Pass-through: the pool keeps no sediment; each class's inflow load leaves with the outflow. */
public class PassThroughMethod extends GrainShareMethod {

	public PassThroughMethod(ReservoirElement reservoir) {
		super(reservoir);
	}

	public PassThroughMethod(SedimentMethod source, ReservoirElement reservoir) {
		super(source, reservoir);
	}

	@Override
	public SedimentMethodType getMethodType() {
		return SedimentMethodType.PASS_THROUGH;
	}

	@Override
	protected double release(TimeStep step, int n, double load, double totalLoad) {
		return 1.0;
	}
}
