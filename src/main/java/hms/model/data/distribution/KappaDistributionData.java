/*
 * Holds the location, scale and the two shapes K and H of a kappa distribution as ParamRange
 * values, has QuantileDistribution build the distribution from them, and reads and writes them in
 * the item's property block. Location and scale follow the parameter's units and are rebuilt from
 * its defaults when the parameter's element changes; both shapes have no units. Every setter,
 * setDigits and onModelChange end with a call to reset or clearDistribution, while
 * createDistribution builds only while the inherited distribution field is null.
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

/**
 * Describes Hosking's four-parameter kappa distribution by its location xi, scale alpha and shapes k and h: x(F) = xi + alpha / k (1 - ((1 - F^h) / h)^k). Values measured in the parameter's units start from the parameter's defaults;
 * the non-dimensional ones from an empty value. Setting one rebuilds the distribution.
 */
public class KappaDistributionData extends ProbabilityDistribution {
    private ParamRange location;
    private ParamRange scale;
    private ParamRange shapeK;
    private ParamRange shapeH;

    public KappaDistributionData(ModelContext context, boolean isController) {
        super(context, isController);
        // The cast expects the parameter's defaults to be a ParamRange; any other kind fails here
        // with a ClassCastException.
        ParamRange defaults = (ParamRange) context.getParameter().getDefaults();
        location = new ParamRange(defaults);
        // Location and scale take the units and settings of the defaults but start from empty
        // values, not the default's value.
        location.setValue(new HecDouble());
        scale = new ParamRange(defaults);
        scale.setValue(new HecDouble());
        shapeK = shapeRange();
        // Each shape gets its own range from shapeRange, so setting K never changes H.
        shapeH = shapeRange();
    }

    /**
     * All four ranges are new ParamRange objects built from the other's, so the copy does not hold
     * the other's range objects.
     */
    public KappaDistributionData(KappaDistributionData copyFrom, ModelContext context) {
        super(copyFrom, context);
        location = new ParamRange(copyFrom.getLocation());
        scale = new ParamRange(copyFrom.getScale());
        shapeK = new ParamRange(copyFrom.getShapeK());
        shapeH = new ParamRange(copyFrom.getShapeH());
    }

    private static ParamRange shapeRange() {
        // Shapes are built from fixed constants instead of the defaults, so they stay
        // non-dimensional whatever units the parameter has.
        ParamRange range = new ParamRange(-1.0E6, 1.0E6, 3, Dimension2.NON_DIMENSIONAL, "", "");
        range.setValue(new HecDouble());
        return range;
    }

    @Override
    public DistributionType getType() {
        return DistributionType.KAPPA;
    }

    /** The measured values are rebuilt from the defaults of a parameter of another element. */
    @Override
    void onModelChange(Parameter2<?> parm) {
        NamedElement parameterName = parm.getElement();
        ParamRange defaults = (ParamRange) parm.getDefaults();
        // Location and scale are each checked on their own: one that belongs to another element is
        // replaced from the new defaults, without the constructor's empty value, while one already
        // on the parameter's element is kept. The unitless shapes K and H are never replaced here.
        if (!location.getElement().equals(parameterName))
            location = new ParamRange(defaults);
        if (!scale.getElement().equals(parameterName))
            scale = new ParamRange(defaults);
        clearDistribution();
    }

    @Override
    public void setDigits(int value) {
        // All four ranges get the same count, so they show and write at one precision.
        location.setDigits(value);
        scale.setDigits(value);
        shapeK.setDigits(value);
        shapeH.setDigits(value);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // A distribution already built is returned as it is, even if a range has changed since.
        if (distribution == null) {
            // The arguments go in the order location, scale, K, H, the order
            // QuantileDistribution.kappa takes them; swapping K and H would build a different
            // distribution.
            distribution = QuantileDistribution.kappa(getLocation().doubleValue(), getScale().doubleValue(), getShapeK().doubleValue(), getShapeH().doubleValue());
        }
        return distribution;
    }

    public synchronized ParamRange getLocation() {
        return location;
    }

    public synchronized int setLocation(HecDouble value) {
        // The error code from setValue is returned, while reset runs whether or not the value was
        // accepted.
        int error = location.setValue(value);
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

    public synchronized ParamRange getShapeK() {
        return shapeK;
    }

    public synchronized int setShapeK(HecDouble value) {
        int error = shapeK.setValue(value);
        reset();
        return error;
    }

    public synchronized ParamRange getShapeH() {
        return shapeH;
    }

    public synchronized int setShapeH(HecDouble value) {
        int error = shapeH.setValue(value);
        reset();
        return error;
    }

    /** Takes the values this distribution wrote (describe), up to its end line. */
    @Override
    public void applyShifts(List<PropertyEntry> shifts) {
        super.applyShifts(shifts);
        // One scratch range parses each text value before it goes to the matching setter, so every
        // entry read triggers a reset.
        ParamRange param = new ParamRange();
        for (PropertyEntry entry : shifts) {
            // Entries already taken by the base class or an earlier reader are skipped.
            if (entry.handled) continue;
            if (entry.key.equalsIgnoreCase("Location")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setLocation(param.getValue());
            } else if (entry.key.equalsIgnoreCase("Scale")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setScale(param.getValue());
            } else if (entry.key.equalsIgnoreCase("ShapeK")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setShapeK(param.getValue());
            } else if (entry.key.equalsIgnoreCase("ShapeH")) {
                entry.handled = true;
                param.parseValue(entry.value);
                setShapeH(param.getValue());
            } else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                // The end line stops the loop, so entries after this block stay for other readers.
                entry.handled = true;
                break;
            }
        }
    }

    @Override
    public void describe(PrintWriter out) {
        // The base lines come first, then location, scale, K and H, then the end line that stops
        // applyShifts.
        super.describe(out);
        out.println("     Location: " + getLocation().format(2));
        out.println("     Scale: " + getScale().format(2));
        out.println("     Shape K: " + getShapeK().format(2));
        out.println("     Shape H: " + getShapeH().format(2));
        out.println("     End Probability Distribution: ");
    }
}
