/*
 * Holds a uniform distribution's minimum and maximum as ParamRange copies of the context
 * parameter's defaults. It passes them to commons-math's UniformRealDistribution only when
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
import org.apache.commons.math3.distribution.UniformRealDistribution;

/**
 * Describes a uniform distribution between its minimum and maximum. Values measured in the parameter's units start from the parameter's defaults;
 * the non-dimensional ones from an empty value. Setting one rebuilds the distribution.
 */
public class UniformDistributionData extends ProbabilityDistribution {
    /**
     * With a minimum of 2 and a maximum of 6, the probability of a value up to 3 is (3 - 2) / (6 -
     * 2) = 0.25.
     */
    private ParamRange minimum;
    private ParamRange maximum;

    public UniformDistributionData(ModelContext context, boolean isController) {
        super(context, isController);
        // The cast needs the parameter's defaults to be a ParamRange; any other type throws
        // ClassCastException in this constructor.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        // Each field is its own copy of the defaults and then gets an empty value, so the two
        // never share an object.
        minimum = new ParamRange(defaults);
        minimum.setValue(new HecDouble());
        maximum = new ParamRange(defaults);
        maximum.setValue(new HecDouble());
    }

    public UniformDistributionData(UniformDistributionData copyFrom, ModelContext context) {
        super(copyFrom, context);
        minimum = new ParamRange(copyFrom.getMinimum());
        maximum = new ParamRange(copyFrom.getMaximum());
    }

    @Override
    public DistributionType getType() {
        return DistributionType.UNIFORM;
    }

    /** The measured values are rebuilt from the defaults of a parameter of another element. */
    @Override
    void onModelChange(Parameter2<?> parm) {
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        // A field is replaced only when its element differs from the given parameter's; unlike in
        // the constructor, the replacement keeps the defaults' own value.
        if (!minimum.getElement().equals(parameterName))
            minimum = new ParamRange(defaults);
        if (!maximum.getElement().equals(parameterName))
            maximum = new ParamRange(defaults);
        clearDistribution();
    }

    @Override
    public void setDigits(int value) {
        minimum.setDigits(value);
        maximum.setDigits(value);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // Commons-math needs the minimum strictly below the maximum. Since the distribution is
        // built here, equal or reversed values throw at this call rather than in the setters.
        if (distribution == null) {
            distribution = new UniformRealDistribution(getMinimum().doubleValue(), getMaximum().doubleValue());
        }
        return distribution;
    }

    public synchronized ParamRange getMinimum() {
        return minimum;
    }

    public synchronized int setMinimum(HecDouble value) {
        // reset runs even when setValue returns an error, and that error is passed back unchanged.
        int error = minimum.setValue(value);
        reset();
        return error;
    }

    public synchronized ParamRange getMaximum() {
        return maximum;
    }

    public synchronized int setMaximum(HecDouble value) {
        int error = maximum.setValue(value);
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
            if (entry.key.equalsIgnoreCase("Minimum")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setMinimum(param.getValue());
            } else if (entry.key.equalsIgnoreCase("Maximum")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setMaximum(param.getValue());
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
        out.println("     Minimum: " + getMinimum().format(2));
        out.println("     Maximum: " + getMaximum().format(2));
        out.println("     End Probability Distribution: ");
    }
}
