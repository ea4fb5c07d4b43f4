/*
 * Drives a deficit-and-constant loss computation for one basin element, either building it from a
 * DeficitConstantLoss element and updating it in place on later calls, or rebuilding it from
 * gridded input sampled at a single point. The held computation is the shared state: finish,
 * setActive, prepare, writeReport, the loss records and outflow all delegate to it, so
 * computeLossRate must run first or those calls throw NullPointerException. getPercolation and
 * getMaximumDeficit copy the computation's values into inherited fields before handing off to the
 * superclass getters.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.basin.BasinElement5;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.data.GridType;
import hms.core.spatial.SpatialReferenceUtils;
import java.io.PrintWriter;
import java.util.List;

/**
 * Performs the Deficit Constant Loss calculations.
 */
public class DeficitConstantLossMethod extends LossRateMethod {
    /**
     * Null until the first computeLossRate; protected so subclasses can reach it.
     */
    protected DeficitConstantLoss computation = null;

    /**
     * Creates a new deficit constant loss method for the given basin element.
     */
    public DeficitConstantLossMethod(BasinElement5 basin) {
        super(basin);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.DEFICIT_CONSTANT;
    }

    @Override
    public LossCalculation getState() {
        return computation;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        // The element's own loss type picks the branch; any other type throws
        // IllegalArgumentException naming the type.
        LossMethodType type = element.getLossType();
        int status = 0;
        switch(type) {
            case DEFICIT_CONSTANT:
                status = this.applyDeficitConstant((DeficitConstantLoss) element);
                break;
            case GRIDDED_DEFICIT_CONSTANT:
                status = this.applyGriddedDeficitConstant((GriddedDeficitConstantInput) element);
                break;
            default:
                throw new IllegalArgumentException("Loss rate method: " + type);
        }
        return status;
    }

    /**
     * Sets up a Deficit Constant Loss calculation.
     *
     * @param loss the model instance with which to apply Deficit Constant
     */
    private int applyDeficitConstant(DeficitConstantLoss loss) {
        int status = 0;
        // The first call builds the computation from the element and its parameters; later calls
        // update the same object, keeping the state it has accumulated.
        if(computation==null) {
            computation = new DeficitConstantLoss(loss, loss.parameters);
            computation.setInitialized(true);
        } else {
            computation.update(loss);
        }
        return status;
    }

    /**
     * Sets up a Gridded Deficit Constant Loss calculation.
     *
     * @param griddedModel the gridded initial loss model
     * @return int code success if applied successfully, or negative if error
     */
    private int applyGriddedDeficitConstant(GriddedDeficitConstantInput griddedModel) {
        int status = 0;
        // The gridded path always starts over: the previous computation is disposed and replaced
        // on every call.
        if (computation != null) {
            computation.dispose();
            computation = null;
        }
        computation = new DeficitConstantLoss(griddedModel.parameters);
        computation.setGridded(true);
        computation.setInitialized(true);
        // Sampling point: a labelled rate location supplies canvas coordinates and a spatial
        // reference derived from its label; otherwise the basin's getImpervious and release values
        // are used with an empty reference.
        Locatable rateLoc = basin.getLocation();
        double x, y;
        String spref;
        if (rateLoc.hasLabel()) {
            // use the location's canvas coordinates
            x = rateLoc.getCanvasX();
            y = rateLoc.getCanvasY();
            spref = SpatialReferenceUtils.toWkt(rateLoc.getLabel());
        } else {
            // use the basin element's own coordinates
            x = basin.getGridX();
            y = basin.getGridY();
            spref = "";
        }
        double value = 0.0;

        // -Float.MAX_VALUE signals that no grid value was found

        // Initial deficit
        value = griddedModel.getInitialDeficit(x, y, spref);
        // A missing grid value sets status to -1 without stopping; the remaining lookups and
        // setters still run, and status is never reset, so one miss makes the whole call return
        // -1.
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        computation.setInitialDeficit(value);

        // Percolation
        value = griddedModel.getPercolation(x, y, spref);
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        computation.setPercolation(value);

        // Percent impervious
        value = griddedModel.getImpervious(x, y, spref);
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        computation.setImpervious(value);

        // Maximum Deficit
        value = griddedModel.getMaximumDeficit(x, y, spref);
        if (value == -Float.MAX_VALUE) {
            status = -1;
        }
        computation.setMaximumDeficit(value);

        // Scale factors
        double scale = griddedModel.getInitialDeficitScale();
        // Scale factors are passed to the computation separately here rather than multiplied into
        // the grid values.
        computation.setInitialDeficitScale(scale);
        scale = griddedModel.getPercolationScale();
        computation.setPercolationScale(scale);
        scale = griddedModel.getImperviousScale();
        computation.setImperviousScale(scale);
        scale = griddedModel.getMaximumDeficitScale();
        computation.setMaximumDeficitScale(scale);

        // Round out the gridded specifics
        computation.setPercentVariationType(griddedModel.getVariationType());
        // Shape and rate are set even when status is -1.
        computation.setPercentVariationName(griddedModel.getVariationName());
        return status;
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
    public void prepare(GridType gtype, ParamRange mode) {
        computation.prepare(gtype, mode);
    }

    @Override
    public int writeReport(PrintWriter writer) {
        return computation.writeReport(writer);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> records) {
        // Starts at -1 so the result is -1 when no unprocessed record is named "Loss" (any case);
        // matches are marked processed so a later pass skips them, the full list goes along so the
        // computation can read related records, and with several matches the last status wins.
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

    /**
     * Returns the percolation.
     *
     * @return the percolation.
     */
    @Override
    public double getPercolation() {
        // Copies the computation's value into the inherited percolation field before the
        // superclass getter runs; getLoss reads that field.
        percolation = computation.getPercolation();
        return super.getPercolation();
    }

    @Override
    public double getMaximumDeficit() {
        // Same refresh pattern as getPercolation, for the inherited maximum deficit field.
        maximumDeficit = computation.getMaximumDeficit().value();
        return super.getMaximumDeficit();
    }

    /**
     * Returns one minus the ratio of percolation to capacity.
     */
    @Override
    public double getLoss() {
        // Uses the inherited percolation field, so it reflects the last getPercolation call;
        // example: percolation 2 and capacity 8 give 1 - 0.25 = 0.75, while a capacity of 0 gives
        // an infinite or NaN result from double division.
        double cap = computation.getCapacity();
        return 1.0 - percolation / cap;
    }
}
