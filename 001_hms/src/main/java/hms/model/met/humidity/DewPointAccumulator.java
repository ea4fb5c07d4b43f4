/*
 * Builds an area-weighted mean of subbasin center X coordinates and writes it into the owner's
 * series at a step. The calls must come in order: reset, then add for each subbasin, then store.
 */
package hms.model.met.humidity;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;

public class DewPointAccumulator extends Accumulator {
	private double weightSum;
	private double weightedSum;
	final GridDewPointElement owner;

	protected DewPointAccumulator(GridDewPointElement owner) {
		this.owner = owner;
	}

	@Override
	void prepare(Subbasin subbasin) {
	}

	@Override
	void finish() {
	}

	@Override
	void reset() {
		this.weightSum = 0.0D;
		this.weightedSum = 0.0D;
	}

	@Override
	void add(Subbasin subbasin) {
		double area = subbasin.getArea().value();
		this.weightSum += area;
		this.weightedSum += subbasin.getXCoordinate().value() * area;
	}

	@Override
	void store(TimeStep step) {
		// Example: areas 2 and 3 with center X values 10 and 20 give (20+60)/5 = 16. With no add
		// since reset, this is 0/0, which is NaN.
		double average = this.weightedSum / this.weightSum;
		this.owner.getSeriesRecord().setValue(step, average);
	}
}
