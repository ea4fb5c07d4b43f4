/*
 * Sediment trap method that computes a trap fraction for an interval from a settling rate, an
 * average area and an average width. computeRate draws on the context's main and optional
 * auxiliary records and the definition's width record, averaging each over the two ends of the
 * interval. The exponential flag, true unless copied otherwise, chooses between an exponential and
 * a linear form.
 */
package hms.model.basin.sediment;

import hms.model.basin.SimulationContext;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;

public class ChenVariableTrap extends AbstractSediment {
    private boolean exponential;

    public ChenVariableTrap(SimulationContext context) {
        super(context);
        this.exponential = true;
    }

    public ChenVariableTrap(ChenVariableTrap copy, SimulationContext context) {
        super(copy, context);
        this.exponential = copy.exponential;
    }

    @Override
    public SedimentMethodType getType() {
        return SedimentMethodType.CHEN_VARIABLE_TRAP;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        pw.println("     End Sediment Method: ");
    }

    /**
     * ratio is area over width (a zero width leaves it 0, which is replaced by 0.001), and the
     * value tested is settling rate over ratio. For example, settling 0.02, area 100 and width
     * 1000 give ratio 0.1 and value 0.2, so the result is 1 - e^-0.2 ≈ 0.181, or 0.2 in the linear
     * form. Values of 1 or more, and non-positive areas, give 1.
     */
    public double computeRate(int idx, double particleDiameter) {
        double settlingRate = this.computeSettlingRate(particleDiameter, this.getTemperature(idx));
        double rate = this.averageArea(idx);
        double result = 1.0D;
        if (rate > 0.0D) {
            double averageWidth = this.averageWidth(idx);
            double ratio = 0.0D;
            if (averageWidth > 0.0D) {
                ratio = rate / averageWidth;
            }

            if (ratio == 0.0D) {
                ratio = 0.001D;
            }

            double avgDepth = settlingRate / ratio;
            if (avgDepth < 1.0D) {
                if (this.isExponential()) {
                    result = 1.0D - Math.exp(-avgDepth);
                } else {
                    result = avgDepth;
                }
            } else {
                result = 1.0D;
            }
        } else {
            result = 1.0D;
        }

        return result;
    }

    private double averageArea(int idx) {
        TimeSeriesRecord mainRecord = this.getContext().getMainRecord();
        TimeSeriesRecord auxRecord = this.getContext().getAuxiliaryRecord();
        // idx must be at least 1 because idx - 1 is read; the auxiliary record counts only when
        // the context has one.
        double mainValue = 0.5D * (mainRecord.getValue(idx - 1) + mainRecord.getValue(idx));
        double auxValue = 0.0D;
        if (this.getContext().hasAuxiliary()) {
            auxValue = 0.5D * (auxRecord.getValue(idx - 1) + auxRecord.getValue(idx));
        }

        return mainValue + auxValue;
    }

    private double averageWidth(int idx) {
        TimeSeriesRecord width = this.getContext().getDefinition().getWidthRecord();
        // The mean of the two widths is scaled by 1000 before it is used as the divisor.
        return 0.5D * (width.getValue(idx - 1) + width.getValue(idx)) * 1000.0D;
    }

    public boolean isExponential() {
        return this.exponential;
    }
}
