package hms.model.data.distribution;

import hms.model.Parameter2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * A probability distribution as the 002 distributions (WeibullModel) write it: its parent is the
 * {@link UncertainParameter} it draws values for, and it names the steps of
 * {@link ProbabilityDistribution} in its own way; each of those passes to the 002 name:
 * getType to getDistributionType, setDigits to setPrecision, validateShift to validate,
 * applyShifts to readProperties, describe to writeDetails and createDistribution to
 * getDistribution. Its members are the observers of the distribution.
 */
public abstract class DistributionModel extends ProbabilityDistribution {

    /** The observers of the distribution (the listeners), among them its dependents. */
    protected final List<ModelObserver> members;

    private final UncertainParameter parent;

    /**
     * @param parent The uncertain parameter the distribution draws values for.
     * @param enabled True if enabled.
     */
    protected DistributionModel(UncertainParameter parent, boolean enabled) {
        super(parent, enabled);
        this.parent = parent;
        this.members = listeners;
    }

    /** A copy of the other distribution's shift for a new parent. */
    protected DistributionModel(DistributionModel other, UncertainParameter parent) {
        super(other, parent);
        this.parent = parent;
        this.members = listeners;
    }

    /** The uncertain parameter the distribution draws values for. */
    public UncertainParameter getParent() {
        return parent;
    }

    public abstract DistributionType getDistributionType();

    @Override
    public DistributionType getType() {
        return getDistributionType();
    }

    public abstract void setPrecision(int precision);

    @Override
    public void setDigits(int digits) {
        setPrecision(digits);
    }

    /** The number of errors of the shift; subclasses add those of their own values. */
    public int validate() {
        return super.validateShift();
    }

    @Override
    public int validateShift() {
        return validate();
    }

    /** Takes the shift; subclasses take their own values after it. */
    public void readProperties(List changes) {
        super.applyShifts(changes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void applyShifts(List<PropertyEntry> entries) {
        readProperties(entries);
    }

    /** Writes the type and the shift; subclasses write their own values after it. */
    public void writeDetails(PrintWriter writer) {
        super.describe(writer);
    }

    @Override
    public void describe(PrintWriter out) {
        writeDetails(out);
    }

    protected abstract AbstractRealDistribution getDistribution();

    @Override
    protected AbstractRealDistribution createDistribution() {
        return getDistribution();
    }

    /** The parameter's settings changed: the distribution is built again on its next use. */
    @Override
    void onModelChange(Parameter2<?> parameter) {
        clearDistribution();
    }

    /** Tells the observers that the distribution's values changed. */
    protected void notifyChanged() {
        synchronized (listeners) {
            for (ModelObserver observer : listeners) {
                observer.valueChanged(getValue());
            }
        }
    }
}
