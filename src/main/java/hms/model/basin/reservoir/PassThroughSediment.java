package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/** Pass-through sediment: the pool traps nothing; every class leaves as it came in. */
public class PassThroughSediment extends ReservoirSediment {

	public PassThroughSediment(Reservoir reservoir) {
		super(reservoir);
	}

	public PassThroughSediment(PassThroughSediment source, Reservoir reservoir) {
		super(reservoir);
		copyFrom(source);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.PASS_THROUGH;
	}

	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow) {
		return inflowLoad;
	}
}
