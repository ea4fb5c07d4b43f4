/*
 * Holds the mean and standard deviation of the logarithm as two non-dimensional ParamRange values.
 * It passes them to commons-math's LogNormalDistribution only when createDistribution is called,
 * and reuses the result while the inherited distribution field is set. describe writes the values
 * as a block closed by an end line, and applyShifts feeds such entries back through the setters.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.NamedElement;
import hms.model.Parameter2;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.LogNormalDistribution;

/**
 * Describes a log-normal distribution by the mean and standard deviation of the logarithm of its values. Values measured in the parameter's units start from the parameter's defaults;
 * the non-dimensional ones from an empty value. Setting one rebuilds the distribution.
 */
public class LogNormalDistributionData extends ProbabilityDistribution {
    /**
     * Given to commons-math as the scale, so the median of the built distribution is e raised to
     * this value: a mean of 1 puts the median near 2.718 whatever the standard deviation.
     */
    private ParamRange mean;
    private ParamRange standardDeviation;

    public LogNormalDistributionData(ModelContext context, boolean isController) {
        super(context, isController);
        mean = shapeRange();
        standardDeviation = shapeRange();
    }

    public LogNormalDistributionData(LogNormalDistributionData copyFrom, ModelContext context) {
        super(copyFrom, context);
        // The copy gets its own ParamRange objects built from the source's instead of sharing
        // them.
        mean = new ParamRange(copyFrom.getMean());
        standardDeviation = new ParamRange(copyFrom.getStandardDeviation());
    }

    private static ParamRange shapeRange() {
        // Bounds of -1.0E6 and 1.0E6, non-dimensional and with empty strings; nothing here comes
        // from the context's parameter.
        ParamRange range = new ParamRange(-1.0E6, 1.0E6, 3, Dimension2.NON_DIMENSIONAL, "", "");
        range.setValue(new HecDouble());
        return range;
    }

    @Override
    public DistributionType getType() {
        return DistributionType.LOG_NORMAL;
    }

    /** The measured values are rebuilt from the defaults of a parameter of another element. */
    @Override
    void onModelChange(Parameter2<?> parm) {
        // Both values are kept whatever the parameter is; the method only calls clearDistribution.
        clearDistribution();
    }

    @Override
    public void setDigits(int value) {
        mean.setDigits(value);
        standardDeviation.setDigits(value);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // Because the distribution is built here, a standard deviation of zero or less makes
        // commons-math throw at this call rather than in setStandardDeviation.
        if (distribution == null) {
            distribution = new LogNormalDistribution(getMean().doubleValue(), getStandardDeviation().doubleValue());
        }
        return distribution;
    }

    public synchronized ParamRange getMean() {
        return mean;
    }

    public synchronized int setMean(HecDouble value) {
        // reset runs even when setValue returns an error, and that error is passed back unchanged.
        int error = mean.setValue(value);
        reset();
        return error;
    }

    public synchronized ParamRange getStandardDeviation() {
        return standardDeviation;
    }

    public synchronized int setStandardDeviation(HecDouble value) {
        int error = standardDeviation.setValue(value);
        reset();
        return error;
    }

    /** Takes the values this distribution wrote (describe), up to its end line. */
    @Override
    public void applyShifts(List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        ParamRange param = new ParamRange();
        for (PropertyEntry entry : shifts) {
            // Entries already marked handled are skipped; super.applyShifts runs first over the
            // same list.
            if (entry.handled) continue;
            if (entry.key.equalsIgnoreCase("Mean")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setMean(param.getValue());
            } else if (entry.key.equalsIgnoreCase("StandardDeviation")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setStandardDeviation(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                // The end line is marked handled too, and entries after it are left untouched.
                break;
            }
        }
    }

    @Override
    public void describe(PrintWriter out) {
        super.describe(out);
        out.println("     Mean: " + getMean().format(2));
        out.println("     Standard Deviation: " + getStandardDeviation().format(2));
        out.println("     End Probability Distribution: ");
    }
}
