/*
 * Holds the shape and scale of a gamma distribution as ParamRange values, builds the commons-math
 * GammaDistribution from them, and reads and writes them in the item's property block. The scale
 * follows the parameter's units and is rebuilt from its defaults when the parameter's element
 * changes; the shape has no units. Every setter, setDigits and onModelChange end with a call to
 * reset or clearDistribution. createDistribution builds only while the inherited distribution
 * field is null.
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
import org.apache.commons.math3.distribution.GammaDistribution;

/**
 * Describes a gamma distribution by its shape k and scale theta (mean k theta). Values measured in the parameter's units start from the parameter's defaults;
 * the non-dimensional ones from an empty value. Setting one rebuilds the distribution.
 */
public class GammaDistributionData extends ProbabilityDistribution {
    private ParamRange shape;
    private ParamRange scale;

    public GammaDistributionData(ModelContext context, boolean isController) {
        super(context, isController);
        // The cast expects the parameter's defaults to be a ParamRange; any other kind fails here
        // with a ClassCastException.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        shape = shapeRange();
        scale = new ParamRange(defaults);
        // The scale takes the units and settings of the defaults but starts from an empty value,
        // not the default's value.
        scale.setValue(new HecDouble());
    }

    public GammaDistributionData(GammaDistributionData copyFrom, ModelContext context) {
        super(copyFrom, context);
        // New ParamRange objects are built from the other's ranges, so this distribution does not
        // hold the other's range objects.
        shape = new ParamRange(copyFrom.getShape());
        scale = new ParamRange(copyFrom.getScale());
    }

    private static ParamRange shapeRange() {
        // The shape is built from fixed constants rather than the parameter's defaults, so it
        // stays non-dimensional whatever the parameter's units are.
        ParamRange range = new ParamRange(-1.0E6, 1.0E6, 3, Dimension2.NON_DIMENSIONAL, "", "");
        range.setValue(new HecDouble());
        return range;
    }

    @Override
    public DistributionType getType() {
        return DistributionType.GAMMA;
    }

    /** The measured values are rebuilt from the defaults of a parameter of another element. */
    @Override
    void onModelChange(Parameter2<?> parm) {
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        // Only the scale is replaced, and only when it belongs to an element other than the
        // parameter's; the new range is not emptied as the constructor's is. The unitless shape is
        // kept.
        if (!scale.getElement().equals(parameterName))
            scale = new ParamRange(defaults);
        clearDistribution();
    }

    @Override
    public void setDigits(int value) {
        shape.setDigits(value);
        scale.setDigits(value);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // While the field holds a distribution it is returned unchanged, whatever the ranges hold
        // now.
        if (distribution == null) {
            // Commons-math rejects a shape or scale that is not strictly positive with an
            // exception, so both must be above zero before the first use.
            distribution = new GammaDistribution(getShape().doubleValue(), getScale().doubleValue());
        }
        return distribution;
    }

    public synchronized ParamRange getShape() {
        return shape;
    }

    public synchronized int setShape(HecDouble value) {
        // The error code of setValue is returned to the caller, while reset runs in either case.
        int error = shape.setValue(value);
        reset();
        return error;
    }

    public synchronized ParamRange getScale() {
        return scale;
    }

    public synchronized int setScale(HecDouble value) {
        int error = scale.setValue(value);
        reset();
        return error;
    }

    /** Takes the values this distribution wrote (describe), up to its end line. */
    @Override
    public void applyShifts(List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        // One scratch range parses each text value, which then goes through the setter, so each
        // entry triggers that setter's reset.
        ParamRange param = new ParamRange();
        for (PropertyEntry entry : shifts) {
            // Entries already taken by the base class or an earlier reader are skipped.
            if (entry.handled) continue;
            if (entry.key.equalsIgnoreCase("Shape")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setShape(param.getValue());
            } else if (entry.key.equalsIgnoreCase("Scale")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setScale(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                entry.handled = true;
                break;
            }
        }
    }

    @Override
    public void describe(PrintWriter out) {
        // The base lines come first and the end line last, the order applyShifts reads back.
        super.describe(out);
        out.println("     Shape: " + getShape().format(2));
        out.println("     Scale: " + getScale().format(2));
        out.println("     End Probability Distribution: ");
    }
}
