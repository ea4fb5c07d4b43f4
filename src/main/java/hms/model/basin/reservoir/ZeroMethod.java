package hms.model.basin.reservoir;

import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;

/** Zero release: the pool traps all the sediment that enters it. */
public class ZeroMethod extends GrainShareMethod {

	public ZeroMethod(ReservoirElement reservoir) {
		super(reservoir);
	}

	public ZeroMethod(SedimentMethod source, ReservoirElement reservoir) {
		super(source, reservoir);
	}

	@Override
	public SedimentMethodType getMethodType() {
		return SedimentMethodType.ZERO;
	}

	@Override
	protected double release(TimeStep step, int n, double load, double totalLoad) {
		return 0.0;
	}
}
