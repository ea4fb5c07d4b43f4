/*
 * Wraps one ExponentialLoss computation for a basin element, creating it from the first element
 * given to computeLossRate and updating it in place on every later call. Reporting, loss records,
 * activation, finishing and outflow all delegate to that computation, so computeLossRate must run
 * before any of them or they throw NullPointerException.
 */
package hms.model.basin.greenampt;

import hms.util.PropertyEntry;
import hms.model.basin.BasinElement5;
import java.io.PrintWriter;
import java.util.List;

/**
 * Performs the Exponential Loss calculations.
 */

public class ExponentialLossMethod extends LossRateMethod {
    /**
     * Null until the first computeLossRate call.
     */
    private ExponentialLoss computation;

    /**
     * Creates a new exponential loss method for the given basin element.
     */
    public ExponentialLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.EXPONENTIAL;
    }

    @Override
    public LossCalculation getState() {
        return computation;
    }

    @Override
    public int computeLossRate(BasinElement block) {
        int status = 0;
        if(computation==null) {
            // The element is cast without a type check, so a non-ExponentialLoss element throws
            // ClassCastException; status is always 0.
            computation = new ExponentialLoss((ExponentialLoss)block, block.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(block);
        }
        return status;
    }

    @Override
    public int writeReport(PrintWriter writer) {
        return computation.writeReport(writer);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> records) {
        // -1 when no unprocessed record is named "Loss" (any case); each match is marked processed
        // and the last match's status is returned.
        int status = -1;
        String key;
        for(PropertyEntry rec : records) {
            if(rec.processed) continue;
            key = rec.name;
            if(key.equalsIgnoreCase("Loss")) {
                status = computation.applyLossRecords(rec.value, records);
                rec.processed = true;
            }
        }
        return status;
    }

    @Override
    public void finish() {
        // Requires that computeLossRate has already created the computation.
        computation.finish();
    }

    @Override
    public void setActive(boolean active) {
        computation.setActive(active);
    }

    @Override
    public double getOutflow() {
        return computation.getOutflow();
    }
}
