/*
 * Placeholder computation for the no-precipitation method, with a count of zero at any value.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.met.MetDataset;

/**
 * This class is an anemic model, a simple place holder for a No Precipitation model.
 */
public class NonePrecipRecord extends Computation {

	public NonePrecipRecord(int id, MetDataset owner) {
		super(id, owner);
	}

	/**
	 * Copy Constructor
	 */
	public NonePrecipRecord(NonePrecipRecord source, MetDataset target) {
		super(source, target);
	}

	@Override
	public PrecipMethod getPrecipType() {
		return PrecipMethod.NONE_PRECIP;
	}

	@Override
	public int countAt(double unused) {
		return 0;
	}

	@Override
	public HecTime getDefaultTime() {
		return new HecTime(10);
	}

}
