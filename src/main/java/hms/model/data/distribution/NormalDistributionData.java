/*
 * Holds a normal distribution's mean and standard deviation as ParamRange copies of the context
 * parameter's defaults. It passes them to commons-math's NormalDistribution only when
 * createDistribution is called. onModelChange swaps in fresh copies from another parameter's
 * defaults, and applyShifts reads back the block that describe writes, up to its end line.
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
import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Describes a normal distribution by its mean and standard deviation. Values measured in the parameter's units start from the parameter's defaults;
 * the non-dimensional ones from an empty value. Setting one rebuilds the distribution.
 */
public class NormalDistributionData extends ProbabilityDistribution {
    /**
     * With a mean of 10 and a standard deviation of 2, the built distribution puts about 68% of
     * its probability between 8 and 12.
     */
    private ParamRange mean;
    private ParamRange standardDeviation;

    public NormalDistributionData(ModelContext context, boolean isController) {
        super(context, isController);
        // The cast needs the parameter's defaults to be a ParamRange; any other type throws
        // ClassCastException in this constructor.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        // Each field is its own copy of the defaults and then gets an empty value, so the two
        // never share an object.
        mean = new ParamRange(defaults);
        mean.setValue(new HecDouble());
        standardDeviation = new ParamRange(defaults);
        standardDeviation.setValue(new HecDouble());
    }

    public NormalDistributionData(NormalDistributionData copyFrom, ModelContext context) {
        super(copyFrom, context);
        mean = new ParamRange(copyFrom.getMean());
        standardDeviation = new ParamRange(copyFrom.getStandardDeviation());
    }

    @Override
    public DistributionType getType() {
        return DistributionType.NORMAL;
    }

    /** The measured values are rebuilt from the defaults of a parameter of another element. */
    @Override
    void onModelChange(Parameter2<?> parm) {
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        // A field is replaced only when its element differs from the given parameter's; unlike in
        // the constructor, the replacement keeps the defaults' own value.
        if (!mean.getElement().equals(parameterName))
            mean = new ParamRange(defaults);
        if (!standardDeviation.getElement().equals(parameterName))
            standardDeviation = new ParamRange(defaults);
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
            distribution = new NormalDistribution(getMean().doubleValue(), getStandardDeviation().doubleValue());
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
