/*
 * Builds and drives an SCS curve-number loss model for one basin. computeLossRate must run first:
 * it creates or refreshes scsModel from a plain SCS element, or samples a gridded curve number at
 * the basin's location and derives retention, initial abstraction and an adjusted curve number.
 * Every later call, such as finish, setActive, writeReport, applyLossRecords and getOutflow,
 * dereferences scsModel and depends on that first step.
 */
package hms.model.basin.greenampt;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.basin.BasinElement5;
import hms.core.spatial.SpatialReferenceUtils;

import java.io.PrintWriter;
import java.util.List;

public class ScsLossMethod extends LossRateMethod {

    /**
     * Stays null until computeLossRate succeeds in creating it.
     */
    private ScsModel scsModel;

    public ScsLossMethod(BasinElement5 bs5) {
        super(bs5);
    }

    @Override
    public LossMethodType getLossType() {
        return LossMethodType.SCS_LOSS;
    }

    @Override
    public LossCalculation getState() {
        return scsModel;
    }

    @Override
    public int computeLossRate(BasinElement element) {
        LossMethodType t = element.getLossMethodType();
        return switch (t) {
            case SCS_LOSS -> computeScs((ScsModel) element);
            case GRIDDED_SCS_LOSS -> computeGridded((GriddedScsLoss) element);
            default -> throw new IllegalArgumentException("Loss rate method: " + t);
        };
    }

    private int computeScs(ScsModel source) {
        int stat = 0;

        // The first call makes a computing copy of the source, and later calls refresh that same
        // object in place.
        if (this.scsModel == null) {
            this.scsModel = new ScsModel(source, source.owner);
            scsModel.setComputing(true);
        } else {
            scsModel.copyFrom(source);
        }

        return stat;
    }

    private int computeGridded(GriddedScsLoss gridded) {
        int status = 0;
        // The gridded path always discards the old model and builds a new one.
        if (this.scsModel != null) {
            this.scsModel.release();
            this.scsModel = null;
        }

        this.scsModel = new ScsModel(gridded.owner);
        scsModel.setComputing(true);
        double x = 0, y = 0;
        String proj = "";

        // A located basin gives coordinates plus a projection string; otherwise the basin's own x
        // and y are used with an empty projection.
        Locatable loc = basin.getLocation();
        if (loc.hasLabel()) {
            x = loc.getCanvasX();
            y = loc.getCanvasY();
            proj = SpatialReferenceUtils.toWkt(loc.getLabel());
        } else {
            x = basin.getGridX();
            y = basin.getGridY();
        }

        double val = gridded.getValueAt(x, y, proj);
        // Fails with -1 when the sampled value is the missing-data sentinel or outside the range
        // from just above 0 up to 100.
        if (val == -Float.MAX_VALUE || val <= 0 || val > 100) {
            ErrorProcessor.notifyError(43090, new Object[] {x, y}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // compute Soil Retention
        double temp = (1000 - (10 * val)) / val;
        double mult = gridded.getPotentialRetentionParamValue().doubleValue();
        if (mult == -Float.MAX_VALUE)
            mult = 1.0;
        temp *= mult;

        // compute Initial Abstraction
        mult = gridded.getInitialAbstractionRatioParamValue().doubleValue();
        // The abstraction ratio falls back to 0.2; under unit system 2 it is multiplied by 25.4
        // before multiplying S, e.g. 0.2 * 25.4 * 2.5 = 12.7 rather than 0.5.
        if (mult == -Float.MAX_VALUE)
            mult = 0.2;
        if (scsModel.owner.getUnitSystem() == 2) {
            mult *= 25.4;

        }
        mult *= temp;
        scsModel.setInitialAbstraction(mult);

        // Recomputed from the scaled S with no unit factor: scale 1 returns CN 80 (1000/12.5),
        // while scale 2 gives S = 5 and 1000/15 ≈ 66.7.
        double cnum = 1000.0d / (10 + temp);
        scsModel.setCurveNumber(cnum);

        return status;
    }

    @Override
    public void finish() {
        scsModel.finish();
    }

    @Override
    public void setActive(boolean active) {
        scsModel.setActive(active);
    }

    @Override
    public int writeReport(PrintWriter out) {
        return scsModel.writeReport(out);
    }

    @Override
    public int applyLossRecords(List<PropertyEntry> list) {
        // Returns -1 when no unhandled "Loss" entry exists; otherwise it returns the status of the
        // last entry applied.
        int status = -1;

        for (PropertyEntry re : list) {
            // The key match ignores case, and an entry is marked handled so that a later pass
            // skips it.
            if (re.handled || !re.key.equalsIgnoreCase("Loss"))
                continue;

            status = scsModel.applyLossRecord(re.value, list);
            re.handled = true;

        }
        return status;
    }

    @Override
    public double getOutflow() {
        return scsModel.getOutflow();
    }

}
