/*
 * Builds an area-weighted mean of subbasin center Y coordinates and writes it to the owner's
 * series at a step. The calls must come in order: reset, then add for each subbasin, then store.
 */
package hms.model.met.humidity;

import hms.model.TimeStep;
import hms.model.basin.Subbasin;

public class HumidityAccumulator extends Accumulator {
	private double weightSum;
	private double weightedSum;
	final GridHumidityElement owner;

	protected HumidityAccumulator(GridHumidityElement owner) {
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
		this.weightedSum += subbasin.getYCoordinate().value() * area;
	}

	@Override
	void store(TimeStep step) {
		// Example: areas 1 and 3 with center Y values 4 and 8 give (4+24)/4 = 7. With no add since
		// reset, the result is 0/0, which is NaN.
		double average = this.weightedSum / this.weightSum;
		this.owner.getSeriesData().setValue(step, average);
	}
}
