package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;

/**
 * Chen's variable trap (Chen 1975): in each period the pool traps the share 1 - exp(-w A / Q) of a
 * sediment class, w the fall velocity of its grains, A the pool's surface area and Q the outflow;
 * the steady-state variable trap is the same method under its older name (003 ReservoirElement
 * reads the one as the other), so it computes as that one. 001 writes the water temperature as
 * Average Water Temperature.
 */
public class ChenVariableTrapSediment extends SteadyStateVariableTrapSediment {

	public ChenVariableTrapSediment(Reservoir reservoir) {
		super(reservoir);
	}

	public ChenVariableTrapSediment(ChenVariableTrapSediment source, Reservoir reservoir) {
		super(source, reservoir);
	}

	@Override
	public SedimentMethodType getMethod() {
		return SedimentMethodType.CHEN_VARIABLE_TRAP;
	}

	@Override
	protected boolean readRecord(String key, String value) {
		if (key.equalsIgnoreCase("AverageWaterTemperature")) {
			getWaterTemperature().parse(value);
			return true;
		}
		return super.readRecord(key, value);
	}
}
