/*
 * Wraps one SimpleLoss computation, created from the first element passed to computeLossRate and
 * updated in place on later calls. finish, setActive and getOutflow delegate to it and need
 * computeLossRate first; reporting and loss records are no-ops that return 0.
 */
package hms.model.basin.greenampt;

import hms.util.PropertyEntry;
import hms.model.basin.BasinElement5;
import java.io.PrintWriter;
import java.util.List;

/**
 * Loss rate method wrapping a simple loss computation. It writes no report
 * and applies no loss records.
 */
public class SimpleLossMethod extends LossRateMethod {
    /**
     * Package-private and null until the first computeLossRate call.
     */
    SimpleLoss computation;
    /**
     * Creates a new simple loss method for the given basin element.
     */
    public SimpleLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public int computeLossRate(BasinElement element) {
        int status = 0;
        if(computation==null) {
            // The element is cast without a type check, so another element type throws
            // ClassCastException; status is always 0.
            computation = new SimpleLoss((SimpleLoss)element, element.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(element);
        }
        return status;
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
        // Writes nothing and returns 0 even before any computation exists.
        return 0;
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> records) {
        // Returns 0 without reading the records, so no "Loss" record is marked processed, unlike
        // the other methods, which return -1 when none is found.
        return 0;
    }

    @Override
    public double getOutflow() {
        return computation.getOutflow();
    }
}
