/*
 * Wraps one InitialConstantLoss computation for a basin element, creating it from the first
 * element passed to computeLossRate and updating it in place afterwards. Reporting, loss records,
 * activation, finishing and outflow all delegate to that computation, so computeLossRate must be
 * called before any of them or they throw NullPointerException.
 */
package hms.model.basin.greenampt;

import hms.util.PropertyEntry;
import hms.model.basin.BasinElement5;
import java.io.PrintWriter;
import java.util.List;

/**
 * Performs the Initial Constant Loss calculations.
 */
public class InitialConstantLossMethod extends LossRateMethod {
    /**
     * Null until the first computeLossRate call.
     */
    private InitialConstantLoss computation;

    /**
     * Creates a new initial constant loss method for the given basin element.
     */
    public InitialConstantLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.INITIAL_CONSTANT;
    }

    @Override
    public LossCalculation getState() {
        return computation;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        int status = 0;
        if(computation==null) {
            // The element is cast without a type check, so another element type throws
            // ClassCastException; status is always 0.
            computation = new InitialConstantLoss((InitialConstantLoss)element, element.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(element);
        }
        return status;
    }

    @Override
    public void finish() {
        // Fails with NullPointerException if computeLossRate was never called.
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
        // -1 unless an unprocessed record named "Loss" (any case) exists; matches are marked
        // processed so they are not applied twice.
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
    public double getOutflow() {
        return computation.getOutflow();
    }
}
