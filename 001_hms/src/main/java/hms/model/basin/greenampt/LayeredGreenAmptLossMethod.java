/*
 * Wraps one LayeredGreenAmptLoss computation for a basin element, created from the first element
 * passed to computeLossRate and updated in place afterwards. Only the layered Green and Ampt loss
 * type is accepted. Lifecycle calls, reports, loss records, outflow and the per-layer accessors
 * delegate to the computation, and getImpervious and getMaximumDeficit copy its values into
 * inherited fields before the superclass getters run, so computeLossRate must be called first.
 */
package hms.model.basin.greenampt;

import hms.util.PropertyEntry;
import hms.model.basin.BasinElement5;
import java.io.PrintWriter;
import java.util.List;

/**
 * Performs the Layered Green and Ampt Loss calculations.
 */
public class LayeredGreenAmptLossMethod extends LossRateMethod {
    /**
     * Null until the first computeLossRate call.
     */
    private LayeredGreenAmptLoss computation;

    /**
     * Creates a new layered Green and Ampt loss method for the given basin element.
     */
    public LayeredGreenAmptLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.LAYERED_GREEN_AMPT;
    }

    @Override
    public LossCalculation getState() {
        return computation;
    }

    @Override
    public void finish() {
        computation.finish();
    }

    @Override
    public void setActive(boolean active) {
        computation.setActive(active);
    }

    @Override
    public int writeReport(PrintWriter writer) {
        return computation.writeReport(writer);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> records) {
        int status = -1;
        String key;
        for(PropertyEntry rec : records) {
            if(rec.processed) continue;
            key = rec.name;
            if(key.equalsIgnoreCase("Loss")) {
                // Starts at -1, so the result is -1 when no unprocessed "Loss" record (any case)
                // exists; each match is marked processed.
                status = computation.applyLossRecords(rec.value, records);
                rec.processed = true;
            }
        }
        return status;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        LossMethodType type = element.getLossType();
        // Only LAYERED_GREEN_AMPT returns from the switch; every other type falls through to the
        // IllegalArgumentException.
        switch(type) {
            case LAYERED_GREEN_AMPT:
                return applyLayeredGreenAmpt((LayeredGreenAmptLoss)element);
        }
        throw new IllegalArgumentException("Loss rate method: " + type);
    }

    /**
     * Sets up a Layered Green and Ampt loss calculation.
     *
     * @param loss the layered green ampt loss instance
     */
    private int applyLayeredGreenAmpt(LayeredGreenAmptLoss loss) {
        int status = 0;
        // The first call builds the computation; later calls update it, keeping its accumulated
        // state; status is always 0.
        if(computation==null) {
            computation = new LayeredGreenAmptLoss(loss, loss.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(loss);
        }
        return status;
    }

    @Override
    public double getOutflow() {
        return computation.getOutflow();
    }

    @Override
    public double getImpervious() {
        // Refreshes the inherited impervious field from the computation before the superclass
        // getter runs.
        impervious = computation.getImpervious();
        return super.getImpervious();
    }

    @Override
    public double getMaximumDeficit() {
        // Same refresh pattern for the inherited maximum deficit field.
        maximumDeficit = computation.getMaximumDeficit();
        return super.getMaximumDeficit();
    }

    public double getLayerValue(int layer) {
        // Which layer numbers are valid is decided by the computation, not checked here.
        return computation.getLayerValue(layer);
    }

    public double getLayerParameter(int layer) {
        return computation.getLayerParameter(layer);
    }
}
