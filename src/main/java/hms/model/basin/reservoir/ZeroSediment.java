package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/** Zero release: the pool traps all the sediment that enters it. */
public class ZeroSediment extends ReservoirSediment {

	public ZeroSediment(Reservoir reservoir) {
		super(reservoir);
	}

	public ZeroSediment(ZeroSediment source, Reservoir reservoir) {
		super(reservoir);
		copyFrom(source);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.ZERO;
	}

	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow) {
		return 0.0;
	}
}
