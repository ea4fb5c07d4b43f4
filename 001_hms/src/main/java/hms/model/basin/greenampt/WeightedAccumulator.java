/*
 * Extends the base loss accumulator with weighted sums of deficit, soil storage and percolation
 * over basin samples. Each sample adds its value times its weight. publish writes the averages to
 * index 0 of the owner's series, publishTo writes them at a time step, and reset clears the sums
 * between passes.
 */
package hms.model.basin.greenampt;

import hms.model.TimeStep;
import hms.model.basin.BasinSample;

class WeightedAccumulator extends LossAccumulator {

    /**
     * Kept with its specific type so the deficit, storage and percolation series can be reached.
     */
    final GriddedDeficitConstantInput owner;

    public WeightedAccumulator(GriddedDeficitConstantInput gdci) {
        super(gdci);
        owner = gdci;
    }

    double weightedDeficit;
    double weightedStorage;
    double weightedPercolation;

    /**
     * Adds only deficit and storage; percolation is summed only by accumulateAll.
     */
    protected void accumulate(BasinSample sb) {
        super.accumulate(sb);
        double w = sb.getWeight();
        weightedDeficit += sb.getDeficit() * w;
        weightedStorage += sb.getSoilStorage() * w;
    }

    protected void publish() {
        super.publish();
        // Each average is sum/totalWeight, e.g. deficits 2 and 4 with weights 0.25 and 0.75 give
        // 3.5 when totalWeight is 1.0; a zero total yields NaN or infinity.
        owner.getDeficitSeries().setValueAt(0, weightedDeficit / totalWeight);
        owner.getSoilStorageSeries().setValueAt(0, weightedStorage / totalWeight);
    }

    protected void reset() {
        super.reset();
        // Clears all three sums, including percolation, which accumulate never adds to.
        weightedDeficit = weightedStorage = weightedPercolation = 0.0;
    }

    protected void accumulateAll(BasinSample sb) {
        super.accumulateAll(sb);
        double g = sb.getWeight();
        weightedDeficit += sb.getDeficit() * g;
        weightedStorage += sb.getSoilStorage() * g;
        weightedPercolation += sb.getPercolation() * g;
    }

    @Override
    protected void publishTo(TimeStep dt) {
        super.publishTo(dt);
        owner.getPercolationSeries().setValue(dt, weightedPercolation / totalWeight);
        owner.getSoilStorageSeries().setValue(dt, weightedStorage / totalWeight);
        owner.getDeficitSeries().setValue(dt, weightedDeficit / totalWeight);
    }
}
